/*
 * Game settings live in DeviceUtil's private static gameInfo field, which these helpers reach by
 * reflection. gameActivity sets the field to null before building the activity. setGameInfo calls
 * DeviceUtil.getAppid first so the field holds a Properties before one entry is written; were it
 * still null, the cast-and-set would throw a NullPointerException. waitFor lets answers from
 * worker threads arrive, since they are posted to the main looper, which runs only when idled.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalmeza.utils.DeviceUtil;
import com.unity3d.player.UnityPlayerActivity;
import standin.SdkBackend;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

/** Test helpers: a fresh game activity, game settings, and waiting for answers from worker threads. */
public final class Sdk {
    private Sdk() {
    }

    /**
     * Starts the backend stand-in (before any SDK class reads dalmeza.baseurl) and the Unity stand-in's
     * game activity with the shipped game settings.
     */
    public static UnityPlayerActivity gameActivity() throws Exception {
        SdkBackend.start();
        // Nulling the static field discards settings left by earlier tests, including overrides
        // made through setGameInfo.
        settings().set(null, null);
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Overrides one game setting, as a game's own settings file would. */
    public static void setGameInfo(android.content.Context context, String key, String value) throws Exception {
        DeviceUtil.getAppid(context);
        ((Properties) settings().get(null)).setProperty(key, value);
    }

    private static Field settings() throws Exception {
        Field field = DeviceUtil.class.getDeclaredField("gameInfo");
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive there from worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the looper before checking, so a condition met by the last delivered
        // message is still seen before the 10 s deadline throws.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep between rounds gives worker threads time to post their answers.
            Thread.sleep(10);
        }
    }
}
