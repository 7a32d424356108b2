/*
 * Base class for AED training screens that moves a simulated training session through
 * TrainingState steps. Commands arrive as message codes on msgHandler. The on-screen controller's
 * button clicks post codes 0 to 4, and the same handler is registered with CommunicationManager in
 * onStart and removed in finish. The field state holds the current step, nextState the scenario
 * picked on the controller, and resumeState the step saved by pause. Subclasses supply the cover,
 * start, scenario and shock behavior. The context is wrapped at attach time so resources use the
 * locale from TrainingManager.
 */
package nl.rendavik.mobile.aed.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.util.Locale;

import nl.rendavik.mobile.aed.R;
import nl.rendavik.mobile.aed.bt.BluetoothMessages;
import nl.rendavik.mobile.aed.bt.CommunicationManager;
import nl.rendavik.mobile.aed.business.TrainingManager;
import nl.rendavik.mobile.aed.data.AedDevice;
import nl.rendavik.mobile.aed.sound.SoundManager;

public abstract class AbstractTrainingActivity extends MainActivity {
    protected ImageView bodyImageView;
    protected ImageView closeButton;
    ViewGroup controllerLayout;
    protected ImageSwitcher coverImage;
    protected ImageView ledsImage;
    /**
     * Scenario chosen on the controller. It is recorded even when it cannot run yet, and is read
     * later by the motion-sound completion.
     */
    protected TrainingState nextState;
    protected ImageView onOffImage;
    protected AlertDialog pauseDialog;
    /**
     * Step saved by pause and put back into state by resume.
     */
    protected TrainingState resumeState;
    protected AedDevice selectedDevice;
    protected ImageView shockButton;
    protected TrainingState state;
    // Handles commands from the on-screen controller and from the remote connection
    protected Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes are: 0 shock scenario, 1 pads not OK, 2 no-shock scenario, 3 motion, 4 pause
            // toggle, 14 hide the controller, 15 show it.
            switch (msg.what) {
                case 0:
                    // Exactly one of the three scenario buttons is left selected, so the
                    // controller shows the current choice.
                    AbstractTrainingActivity.this.controllerLayout.findViewById(R.id.btn_shock).setSelected(true);
                    AbstractTrainingActivity.this.controllerLayout.findViewById(R.id.btn_noshock).setSelected(false);
                    AbstractTrainingActivity.this.controllerLayout.findViewById(R.id.btn_padsnotok).setSelected(false);
                    AbstractTrainingActivity.this.nextState = TrainingState.ShockScenario;
                    // The scenario starts right away only while waiting for one. For example, in
                    // CoverOpened only nextState changes, and the choice takes effect later.
                    if (AbstractTrainingActivity.this.state.equals(TrainingState.WaitingForScenario)) {
                        AbstractTrainingActivity.this.scenarioShock();
                    }
                    break;
                case 1:
                    AbstractTrainingActivity.this.controllerLayout.findViewById(R.id.btn_noshock).setSelected(false);
                    AbstractTrainingActivity.this.controllerLayout.findViewById(R.id.btn_shock).setSelected(false);
                    AbstractTrainingActivity.this.controllerLayout.findViewById(R.id.btn_padsnotok).setSelected(true);
                    // Ignored while the cover is closed or paused. Otherwise both state and
                    // nextState are reset to WaitingForScenario, which drops any earlier shock or
                    // no-shock choice before the cover is reopened.
                    if (!AbstractTrainingActivity.this.state.equals(TrainingState.CoverClosed) && !AbstractTrainingActivity.this.state.equals(TrainingState.Paused)) {
                        AbstractTrainingActivity.this.state = TrainingState.WaitingForScenario;
                        AbstractTrainingActivity.this.nextState = TrainingState.WaitingForScenario;
                        AbstractTrainingActivity.this.padsNotOk();
                    }
                    break;
                case 2:
                    AbstractTrainingActivity.this.controllerLayout.findViewById(R.id.btn_noshock).setSelected(true);
                    AbstractTrainingActivity.this.controllerLayout.findViewById(R.id.btn_shock).setSelected(false);
                    AbstractTrainingActivity.this.controllerLayout.findViewById(R.id.btn_padsnotok).setSelected(false);
                    AbstractTrainingActivity.this.nextState = TrainingState.NoShockScenario;
                    if (AbstractTrainingActivity.this.state.equals(TrainingState.WaitingForScenario)) {
                        AbstractTrainingActivity.this.scenarioNoShock();
                    }
                    break;
                case 3:
                    // Motion is only acted on during a running scenario or while waiting for the
                    // shock press.
                    if (AbstractTrainingActivity.this.state.equals(TrainingState.ShockScenario) || AbstractTrainingActivity.this.state.equals(TrainingState.NoShockScenario) || AbstractTrainingActivity.this.state.equals(TrainingState.WaitingForShockPress)) {
                        AbstractTrainingActivity.this.motionDetected();
                    }
                    break;
                case 4:
                    // The same code both pauses and resumes, depending on the current state.
                    if (AbstractTrainingActivity.this.state == TrainingState.Paused) {
                        AbstractTrainingActivity.this.resume();
                    } else {
                        AbstractTrainingActivity.this.pause();
                    }
                    break;
                case 14:
                    if (AbstractTrainingActivity.this.controllerLayout != null) {
                        // The layout keeps its space.
                        AbstractTrainingActivity.this.controllerLayout.setVisibility(View.INVISIBLE);
                    }
                    // selectedDevice must already be set, because its name goes into the outgoing
                    // message.
                    CommunicationManager.getInstance(AbstractTrainingActivity.this).sendMessage(new BluetoothMessages((byte) 3, (byte) 3, AbstractTrainingActivity.this.selectedDevice.getDeviceName()));
                    break;
                case 15:
                    if (AbstractTrainingActivity.this.controllerLayout != null) {
                        AbstractTrainingActivity.this.controllerLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Called by padsNotOk.
     */
    protected abstract void openCover();

    protected abstract void scenarioNoShock();

    /**
     * Called by handler code 0 and by the motion-sound completion.
     */
    protected abstract void scenarioShock();

    protected abstract void shock();

    protected abstract void startDevice();

    /**
     * Paused is entered only through pause, which keeps the prior step in resumeState.
     */
    protected enum TrainingState {
        CoverClosed,
        CoverOpened,
        WaitingForScenario,
        ShockScenario,
        NoShockScenario,
        WaitingForShockPress,
        ContinueCareShock,
        ContinueCareNoShock,
        Paused
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Defaults to waiting, so a motion-sound completion with no scenario chosen runs no
        // scenario unless state itself calls for a shock.
        this.nextState = TrainingState.WaitingForScenario;
        this.controllerLayout = (ViewGroup) findViewById(R.id.controller_layout);
        // Volume buttons go straight to SoundManager and bypass msgHandler. The close button
        // finishes the activity, and every other button becomes a handler code.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_motion) {
                    AbstractTrainingActivity.this.msgHandler.sendEmptyMessage(3);
                } else if (id == R.id.btn_shock) {
                    AbstractTrainingActivity.this.msgHandler.sendEmptyMessage(0);
                } else if (id == R.id.btn_noshock) {
                    AbstractTrainingActivity.this.msgHandler.sendEmptyMessage(2);
                } else if (id == R.id.btn_padsnotok) {
                    AbstractTrainingActivity.this.msgHandler.sendEmptyMessage(1);
                } else if (id == R.id.btn_pause) {
                    AbstractTrainingActivity.this.msgHandler.sendEmptyMessage(4);
                } else if (id == R.id.btn_volup) {
                    SoundManager.getInstance(AbstractTrainingActivity.this).handleBtMessage(new BluetoothMessages((byte) 0, (byte) 1));
                } else if (id == R.id.btn_voldown) {
                    SoundManager.getInstance(AbstractTrainingActivity.this).handleBtMessage(new BluetoothMessages((byte) 0, (byte) 2));
                } else if (id == R.id.controller_training_close_button) {
                    AbstractTrainingActivity.this.finish();
                }
            }
        };
        // Any requested connection mode other than NONE swaps in the exit icon on the training
        // close button.
        if (CommunicationManager.getInstance(this).getRequestedConnectionMode() != CommunicationManager.ConnectionMode.NONE) {
            findViewById(R.id.training_close_button).setBackgroundResource(R.drawable.aed_select_icon_exit);
        }
        // If a link already exists, the controller starts hidden, as code 14 would leave it.
        if (CommunicationManager.getInstance(this).isConnected()) {
            this.controllerLayout.setVisibility(View.INVISIBLE);
        }
        CommunicationManager.getInstance(this).setmActivityHandler(this.msgHandler);
        // Only direct children get the listener; nested views are not visited. Both type checks
        // are needed because ImageButton extends ImageView, not Button.
        for (int i = 0; i < this.controllerLayout.getChildCount(); i++) {
            View v = this.controllerLayout.getChildAt(i);
            if (v instanceof ImageButton) {
                v.setOnClickListener(onClickListener);
            }
            if (v instanceof Button) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Built once and cached. The play button gets its listener only if the controller was visible
     * at the first build. Otherwise tapping it does nothing, and resuming has to come through code
     * 4.
     */
    public AlertDialog getPauseDialog() {
        if (this.pauseDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ImageButton play = new ImageButton(this);
            play.setBackgroundResource(R.drawable.controllerscreen_btnplay);
            if (this.controllerLayout.getVisibility() == View.VISIBLE) {
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbstractTrainingActivity.this.pauseDialog.dismiss();
                        AbstractTrainingActivity.this.resume();
                    }
                });
            }
            builder.setView(play);
            this.pauseDialog = builder.create();
        }
        return this.pauseDialog;
    }

    /**
     * The current step is saved before being overwritten; without this, resume would have nothing
     * to restore. The activity's own onPause hook is then called directly, outside the system
     * lifecycle.
     */
    protected void pause() {
        this.resumeState = this.state;
        this.state = TrainingState.Paused;
        SoundManager.getInstance(this).pauseLongSound();
        getPauseDialog().show();
        onPause();
    }

    /**
     * Restores the saved step, restarts the long sound, hides the dialog and calls onResume
     * directly, mirroring pause.
     */
    protected void resume() {
        this.state = this.resumeState;
        SoundManager.getInstance(this).resumeLongSound();
        getPauseDialog().dismiss();
        onResume();
    }

    /**
     * The scenario is chosen when the sound completes, not when it starts. If the step has left
     * the scenario states by then, nothing follows.
     */
    public void motionDetected() {
        SoundManager.getInstance(this).playLongSound(this.selectedDevice.getMotionDetectedSound(), false, this, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (AbstractTrainingActivity.this.state.equals(TrainingState.ShockScenario) || AbstractTrainingActivity.this.state.equals(TrainingState.NoShockScenario) || AbstractTrainingActivity.this.state.equals(TrainingState.WaitingForShockPress) || AbstractTrainingActivity.this.state.equals(TrainingState.ContinueCareNoShock) || AbstractTrainingActivity.this.state.equals(TrainingState.ContinueCareShock)) {
                    // Shock wins when it was chosen, or when state is WaitingForShockPress or
                    // ContinueCareShock regardless of choice. For example, state
                    // ContinueCareNoShock with nextState NoShockScenario replays the no-shock
                    // scenario.
                    if (AbstractTrainingActivity.this.nextState.equals(TrainingState.ShockScenario) || AbstractTrainingActivity.this.state.equals(TrainingState.WaitingForShockPress) || AbstractTrainingActivity.this.state.equals(TrainingState.ContinueCareShock)) {
                        AbstractTrainingActivity.this.scenarioShock();
                    } else if (AbstractTrainingActivity.this.nextState.equals(TrainingState.NoShockScenario)) {
                        AbstractTrainingActivity.this.scenarioNoShock();
                    }
                }
            }
        });
    }

    protected void padsNotOk() {
        openCover();
    }

    @Override
    public void finish() {
        // The long sound is stopped, then the handler is unregistered so no further remote
        // commands reach a closing activity.
        SoundManager.getInstance(this).stopLongSound();
        CommunicationManager.getInstance(this).setmActivityHandler(null);
        // Drawables are cleared from each view that exists so their bitmaps are no longer
        // referenced before the garbage collector is requested.
        if (this.onOffImage != null) {
            this.onOffImage.setBackgroundDrawable(null);
            this.onOffImage.setImageBitmap(null);
        }
        if (this.ledsImage != null) {
            this.ledsImage.setBackgroundDrawable(null);
            this.ledsImage.setImageBitmap(null);
        }
        if (this.shockButton != null) {
            this.shockButton.setBackgroundDrawable(null);
            this.shockButton.setImageBitmap(null);
        }
        if (this.coverImage != null) {
            this.coverImage.setImageDrawable(null);
            this.coverImage.setBackgroundDrawable(null);
        }
        if (this.closeButton != null) {
            this.closeButton.setImageBitmap(null);
            this.closeButton.setImageDrawable(null);
            this.closeButton.setBackgroundDrawable(null);
        }
        if (this.bodyImageView != null) {
            this.bodyImageView.setImageBitmap(null);
            this.bodyImageView.setImageDrawable(null);
            this.bodyImageView.setBackgroundDrawable(null);
        }
        System.gc();
        super.finish();
    }

    /**
     * Runs before onCreate, so all resources loaded later already use the chosen locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    private Context updateBaseContextLocale(Context context) {
        Locale locale = new Locale(TrainingManager.getInstance(this).getLocale());
        // Changes the process-wide default locale as well, not just this activity's resources.
        Locale.setDefault(locale);
        // The check is strictly greater than N, so API level 24 itself takes the legacy path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // Works on a copy so the base context's configuration is left untouched; a new context
        // carries the locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Mutates the resources' configuration in place and returns the same context unchanged.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
