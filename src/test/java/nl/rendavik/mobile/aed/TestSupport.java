package nl.rendavik.mobile.aed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import nl.rendavik.mobile.aed.bt.CommunicationManager;
import nl.rendavik.mobile.aed.business.TrainingManager;
import nl.rendavik.mobile.aed.sound.SoundManager;

/**
 * The host's side of the tests: a fresh app for each test, sounds of PROMPT_MS, and waiting for
 * what other threads post to the main looper.
 */
public final class TestSupport {

    public static final int PROMPT_MS = 1000;

    private TestSupport() {
    }

    /**
     * The managers keep one instance per process, as a new process would start without them.
     */
    public static void reset() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(PROMPT_MS, 0));
        for (Class<?> c : new Class<?>[]{CommunicationManager.class, SoundManager.class, TrainingManager.class}) {
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            if (instance.get(null) instanceof CommunicationManager) {
                ((CommunicationManager) instance.get(null)).disconnect();
            }
            instance.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds, for five seconds at most.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Lets the prompt that plays now run to its end.
     */
    public static void finishPrompt() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PROMPT_MS + 100));
    }

    /**
     * The resource that a view's background was made from, 0 for none.
     */
    public static int background(View view) {
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
