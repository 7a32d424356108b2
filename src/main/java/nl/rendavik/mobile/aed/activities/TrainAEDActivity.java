/*
 * Drives one training on the Train AED by moving the inherited state field from CoverClosed
 * through a sequence of prompts. A tap on the cover opens it and plays the apply-pads prompt. The
 * scenario methods then pick the shock or no-shock branch, and in the shock branch a tap on the
 * shock button delivers the shock. Each step sets its own state at once and passes play the state
 * to reach next, which the prompt's completion listener stores. onCreate also starts the
 * remote-controller server when CommunicationManager reports the adapter discoverable.
 */
package nl.rendavik.mobile.aed.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import nl.rendavik.mobile.aed.R;
import nl.rendavik.mobile.aed.bt.CommunicationManager;
import nl.rendavik.mobile.aed.business.TrainingManager;
import nl.rendavik.mobile.aed.sound.SoundManager;

/**
 * Training on the Train AED: open the cover, apply the pads, then follow the scenario that the
 * controller picks.
 */
public class TrainAEDActivity extends AbstractTrainingActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_aed_layout);
        // Starting at CoverClosed means the cover is the only control that reacts until the
        // training moves on.
        this.state = TrainingState.CoverClosed;
        this.selectedDevice = TrainingManager.getInstance(this).getSelectedDevice();

        this.bodyImageView = (ImageView) findViewById(R.id.bodyImageView);
        this.coverImage = (ImageSwitcher) findViewById(R.id.coverImage);
        this.shockButton = (ImageView) findViewById(R.id.shockButton);
        this.closeButton = (ImageView) findViewById(R.id.training_close_button);
        this.coverImage.setOnClickListener(this);
        this.shockButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);

        // A remote controller can only connect while the server listens.
        if (CommunicationManager.getInstance(this).makeDiscoverableIfNeeded()) {
            CommunicationManager.getInstance(this).startServer();
        }
    }

    @Override
    public void onClick(View v) {
        // Each control acts only in its matching state, so a shock-button tap while shock_advised
        // still plays (state ShockScenario) is ignored.
        if (v == this.coverImage && this.state == TrainingState.CoverClosed) {
            openCover();
        } else if (v == this.shockButton && this.state == TrainingState.WaitingForShockPress) {
            shock();
        } else if (v == this.closeButton) {
            finish();
        }
    }

    @Override
    protected void openCover() {
        this.state = TrainingState.CoverOpened;
        // Switches the image only while the first child shows, so a second call does not flip it
        // back.
        if (this.coverImage.getDisplayedChild() == 0) {
            this.coverImage.showNext();
        }
        startDevice();
    }

    @Override
    protected void startDevice() {
        play(R.raw.apply_pads, TrainingState.WaitingForScenario);
    }

    @Override
    protected void scenarioShock() {
        this.state = TrainingState.ShockScenario;
        play(R.raw.shock_advised, TrainingState.WaitingForShockPress);
    }

    @Override
    protected void shock() {
        this.state = TrainingState.ContinueCareShock;
        // A null next state makes play pass no listener, so the training stays in
        // ContinueCareShock.
        play(R.raw.shock_delivered, null);
    }

    @Override
    protected void scenarioNoShock() {
        this.state = TrainingState.NoShockScenario;
        play(R.raw.no_shock_advised, TrainingState.ContinueCareNoShock);
    }

    /**
     * Plays a prompt, then moves on to the given state, if any.
     */
    private void play(int prompt, final TrainingState then) {
        SoundManager.getInstance(this).playLongSound(prompt, false, this, then == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                TrainAEDActivity.this.state = then;
            }
        });
    }
}
