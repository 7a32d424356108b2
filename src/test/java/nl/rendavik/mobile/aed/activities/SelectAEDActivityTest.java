/*
 * Checks the AED selection screen under Robolectric in landscape: the garage drawer, the AED grid,
 * the connection-mode grid, the language drawer with its flags, the start button and back. Every
 * test resets the managers first, so the locale, the selected device and the connection mode begin
 * at their defaults. tap clicks a grid item the way a user's touch does. pickAed taps the first
 * AED and advances the main looper two seconds, so the language drawer has opened before its grid
 * is returned.
 */
package nl.rendavik.mobile.aed.activities;

import static nl.rendavik.mobile.aed.TestSupport.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import nl.rendavik.mobile.aed.R;
import nl.rendavik.mobile.aed.TestSupport;
import nl.rendavik.mobile.aed.bt.CommunicationManager;
import nl.rendavik.mobile.aed.business.TrainingManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SelectAEDActivityTest {

    private SelectAEDActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(SelectAEDActivity.class).setup().get();
    }

    private GridView grid(int id) {
        return (GridView) activity.findViewById(id);
    }

    private static void tap(GridView grid, int position) {
        // The clicked view is the child at the same index; the shrunk-grid test checks that a tap
        // still resolves by position.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    private GridView pickAed() {
        tap(grid(R.id.selectAed_selectionGrid), 0);
        // Two seconds of looper time let delayed work started by the tap, such as the drawer
        // opening, complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return grid(R.id.selectAed_languageGridView);
    }

    @Test
    public void opensWithTheGarageOpenTheAedsAndTheConnectionModes() {
        assertTrue(((SlidingDrawer) activity.findViewById(R.id.selectAed_garageSlidingDrawer)).isOpened());
        assertEquals(TrainingManager.getInstance(activity).getDevices().size(), grid(R.id.selectAed_selectionGrid).getChildCount());
        GridView modes = grid(R.id.select_ConnectionMode);
        // With the requested mode at its default, the first of the three modes carries the
        // highlight.
        assertEquals(3, modes.getChildCount());
        assertEquals(R.drawable.configuration_select_statement, background(modes.getChildAt(0)));
        assertEquals(0, background(modes.getChildAt(1)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.selectAed_languageSlidingDrawer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.changeorientationView).getVisibility());
    }

    @Test
    @Config(qualifiers = "port")
    public void asksToTurnTheDeviceWhenNotInLandscape() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changeorientationView).getVisibility());
    }

    @Test
    public void tappingAnAedOpensItsConfigurationWithTheSystemLanguageSelected() {
        GridView flags = pickAed();
        SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.selectAed_languageSlidingDrawer);
        assertTrue(drawer.isOpened());
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.selectAed_languageSelectionAed)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.selectAed_languageSelectionAedTitle)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.selectAed_startButton)).getDrawable());
        // The nine flags follow the Train AED list da, de, en, es, fr, it, nl, pt, zh, so with the
        // test's system language en the highlight sits on child 2 and child 6 (nl) is plain.
        assertEquals(9, flags.getChildCount());
        assertEquals(R.drawable.configuration_select_statement, background(flags.getChildAt(2)));
        assertEquals(0, background(flags.getChildAt(6)));
        assertEquals("en", TrainingManager.getInstance(activity).getLocale());
    }

    @Test
    public void tappingAFlagSetsTheLanguageAndMovesTheHighlight() {
        GridView flags = pickAed();
        // Tapping child 6 selects "nl" and moves the highlight off "en" at 2.
        tap(flags, 6);
        assertEquals("nl", TrainingManager.getInstance(activity).getLocale());
        assertEquals(R.drawable.configuration_select_statement, background(flags.getChildAt(6)));
        assertEquals(0, background(flags.getChildAt(2)));
    }

    @Test
    public void tappingAFlagWorksWhenNotAllFlagsAreShown() {
        GridView flags = pickAed();
        // Shrinking the grid to one row's height leaves fewer child views than items, so a tap
        // cannot rely on every item having a view.
        flags.getLayoutParams().height = flags.getChildAt(0).getHeight();
        flags.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flags.getChildCount() < flags.getCount());
        tap(flags, 0);
        assertEquals(flags.getItemAtPosition(0), TrainingManager.getInstance(activity).getLocale());
    }

    @Test
    public void tappingAConnectionModeSetsItAndMovesTheHighlight() {
        GridView modes = grid(R.id.select_ConnectionMode);
        // Position 1 is the Wi-Fi mode and position 2 the mode without a link.
        tap(modes, 1);
        assertEquals(CommunicationManager.ConnectionMode.WIFI, CommunicationManager.getInstance(activity).getRequestedConnectionMode());
        assertEquals(R.drawable.configuration_select_statement, background(modes.getChildAt(1)));
        assertEquals(0, background(modes.getChildAt(0)));
        tap(modes, 2);
        assertEquals(CommunicationManager.ConnectionMode.NONE, CommunicationManager.getInstance(activity).getRequestedConnectionMode());
    }

    @Test
    public void wifiDirectTrainingStartsOnADeviceWithoutWifiDirect() {
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.WIFI_P2P_SERVICE);
        // With the Wi-Fi Direct service removed, the training activity has to build without
        // throwing; the test has no other assertion.
        pickAed();
        tap(grid(R.id.select_ConnectionMode), 1);
        assertEquals(CommunicationManager.ConnectionMode.WIFI, CommunicationManager.getInstance(activity).getRequestedConnectionMode());
        activity.findViewById(R.id.selectAed_startButton).performClick();
        // The activity is built from the very intent that start fired, as the system would launch
        // it.
        Robolectric.buildActivity(TrainAEDActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void tappingTheGarageDoorClosesTheGarage() {
        activity.findViewById(R.id.selectAed_garageLogoImageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((SlidingDrawer) activity.findViewById(R.id.selectAed_garageSlidingDrawer)).isOpened());
    }

    @Test
    public void startOpensTheTrainingOfTheSelectedAed() {
        pickAed();
        activity.findViewById(R.id.selectAed_startButton).performClick();
        // The started class is the activities package plus the device's training class name, here
        // TrainAEDActivity.
        assertEquals(TrainAEDActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backEndsTheProcess() {
        // Back both finishes the screen and kills the app's own process, as ShadowProcess records.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
