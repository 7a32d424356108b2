/*
 * Drives the AED training screen under Robolectric in landscape by clicking its views and running
 * the main looper, then checks the activity's training state, selected buttons, pause dialog,
 * stream volume and sound player. Each test starts from a reset with device 0 and German chosen
 * before the activity is built. The press helper idles the looper after each click so that posted
 * work has run before any assertion. Tests call finishPrompt wherever the state should move on
 * once a prompt is over. The toScenario helper walks from the closed cover to a chosen scenario.
 */
package nl.rendavik.mobile.aed.activities;

import static nl.rendavik.mobile.aed.TestSupport.background;
import static nl.rendavik.mobile.aed.TestSupport.finishPrompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import nl.rendavik.mobile.aed.R;
import nl.rendavik.mobile.aed.TestSupport;
import nl.rendavik.mobile.aed.activities.AbstractTrainingActivity.TrainingState;
import nl.rendavik.mobile.aed.business.TrainingManager;
import nl.rendavik.mobile.aed.sound.SoundManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TrainAEDActivityTest {

    private TrainAEDActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Device and locale are set before the activity is built because the activity reads them
        // on creation, as the language check in the first test shows.
        TrainingManager.getInstance(null).setSelectedDevice(0);
        TrainingManager.getInstance(null).setLocale("de");
        // setup() runs the activity through create, start and resume, so its views exist and it is
        // showing.
        activity = Robolectric.buildActivity(TrainAEDActivity.class).setup().get();
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        // Without this idle step, work that a click posts to the main looper would still be
        // pending when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts each step on the way, so a change in the cover flow fails here rather than later in
     * the calling test.
     */
    private void toScenario(int scenarioButton) {
        press(R.id.coverImage);
        assertEquals(TrainingState.CoverOpened, activity.state);
        finishPrompt();
        assertEquals(TrainingState.WaitingForScenario, activity.state);
        press(scenarioButton);
    }

    @Test
    public void opensClosedInTheChosenLanguage() {
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(TrainingState.CoverClosed, activity.state);
        assertEquals(R.drawable.aed_select_icon_exit, background(activity.findViewById(R.id.training_close_button)));
    }

    @Test
    public void shockScenarioRunsToTheShockPressAndContinuedCare() {
        // A shock press before any scenario has been chosen must be ignored, leaving the cover
        // closed.
        press(R.id.shockButton);
        assertEquals(TrainingState.CoverClosed, activity.state);
        toScenario(R.id.btn_shock);
        assertTrue(activity.findViewById(R.id.btn_shock).isSelected());
        assertEquals(TrainingState.ShockScenario, activity.state);
        // A press while the scenario prompt is still running changes nothing; the press only
        // counts once WaitingForShockPress is reached.
        press(R.id.shockButton);
        assertEquals(TrainingState.ShockScenario, activity.state);
        finishPrompt();
        assertEquals(TrainingState.WaitingForShockPress, activity.state);
        press(R.id.shockButton);
        assertEquals(TrainingState.ContinueCareShock, activity.state);
    }

    @Test
    public void noShockScenarioRunsToContinuedCare() {
        toScenario(R.id.btn_noshock);
        assertEquals(TrainingState.NoShockScenario, activity.state);
        finishPrompt();
        assertEquals(TrainingState.ContinueCareNoShock, activity.state);
    }

    @Test
    public void motionPlaysItsSoundThenRunsTheScenarioAgain() {
        toScenario(R.id.btn_noshock);
        // Motion plays its own sound; once that ends the no-shock scenario starts again and then
        // runs on to continued care.
        press(R.id.btn_motion);
        finishPrompt();
        assertEquals(TrainingState.NoShockScenario, activity.state);
        finishPrompt();
        assertEquals(TrainingState.ContinueCareNoShock, activity.state);
        // Once continued care is reached, motion no longer restarts anything.
        press(R.id.btn_motion);
        assertEquals(TrainingState.ContinueCareNoShock, activity.state);
    }

    @Test
    public void motionRunsTheShockScenarioAgainOnceAShockIsAdvised() {
        toScenario(R.id.btn_shock);
        press(R.id.btn_motion);
        finishPrompt();
        assertEquals(TrainingState.ShockScenario, activity.state);
        finishPrompt();
        // After a shock is advised, a no-shock press does not switch scenarios, so motion still
        // reruns the shock scenario.
        press(R.id.btn_noshock);
        press(R.id.btn_motion);
        finishPrompt();
        assertEquals(TrainingState.ShockScenario, activity.state);
    }

    @Test
    public void padsNotOkGoesBackToThePadsPrompt() {
        toScenario(R.id.btn_shock);
        press(R.id.btn_padsnotok);
        assertEquals(TrainingState.CoverOpened, activity.state);
        finishPrompt();
        assertEquals(TrainingState.WaitingForScenario, activity.state);
    }

    @Test
    public void eachPromptReleasesThePlayerOfTheOneBefore() throws Exception {
        // currentMediaPlayer is private, so reflection is used to capture the player of the pads
        // prompt.
        Field current = SoundManager.class.getDeclaredField("currentMediaPlayer");
        current.setAccessible(true);
        press(R.id.coverImage);
        MediaPlayer padsPrompt = (MediaPlayer) current.get(SoundManager.getInstance(activity));
        finishPrompt();
        press(R.id.btn_noshock);
        // END is the shadow player's state after release, proving the old prompt's player was
        // freed when the next prompt began.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(padsPrompt).getState());
    }

    @Test
    public void pauseStopsTheSoundUntilPlayOrASecondPause() {
        toScenario(R.id.btn_shock);
        press(R.id.btn_pause);
        AlertDialog dialog = activity.getPauseDialog();
        assertTrue(dialog.isShowing());
        // While paused, ending the prompt must not move the state on.
        finishPrompt();
        assertEquals(TrainingState.Paused, activity.state);
        ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0).performClick();
        // Clicking the dialog's custom view resumes play, so the pending prompt can then lead to
        // WaitingForShockPress.
        assertFalse(dialog.isShowing());
        finishPrompt();
        assertEquals(TrainingState.WaitingForShockPress, activity.state);
        press(R.id.btn_pause);
        // A second pause press closes the dialog and leaves the state as it was.
        press(R.id.btn_pause);
        assertFalse(dialog.isShowing());
        assertEquals(TrainingState.WaitingForShockPress, activity.state);
    }

    @Test
    public void volumeButtonsRaiseAndLowerTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5 with one step per press gives 5 + 1 = 6, then 6 - 2 = 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        press(R.id.btn_volup);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(R.id.btn_voldown);
        press(R.id.btn_voldown);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void closeStopsTheSoundAndFinishes() {
        press(R.id.coverImage);
        press(R.id.training_close_button);
        assertTrue(activity.isFinishing());
        finishPrompt();
        // The state stays CoverOpened after close, showing the stopped prompt no longer advances
        // the flow.
        assertEquals(TrainingState.CoverOpened, activity.state);
        // A fresh activity is needed to check the controller's own close button.
        activity = Robolectric.buildActivity(TrainAEDActivity.class).setup().get();
        press(R.id.controller_training_close_button);
        assertTrue(activity.isFinishing());
    }
}
