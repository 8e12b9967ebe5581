/*
 * Checks OnePixelManager's screen handling. While keep-alive is registered, a screen-off broadcast
 * should start OnePixelActivity and screen-on should finish it. After killKeepLive, screen-off
 * should start nothing.
 */
package com.wellevia.keepalive;

import static com.wellevia.component.notification.LocaleNotification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellevia.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class OnePixelManagerTest {
    /**
     * Sends the broadcast and idles the main looper so the receivers run. Returns the next
     * activity the application started, or null if none was started.
     */
    private static Intent screen(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffShowsOnePixelWhileRegistered() throws Exception {
        Application app = Game.start().getApplication();
        enableForegroundService(true);
        setDownloadStates(0);

        Intent started = screen(app, Intent.ACTION_SCREEN_OFF);
        assertEquals(OnePixelActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the started intent, so it runs as if the screen-off receiver
        // had launched it.
        OnePixelActivity pixel = Robolectric.buildActivity(OnePixelActivity.class, started).setup().get();
        screen(app, Intent.ACTION_SCREEN_ON);
        assertTrue(pixel.isFinishing());

        killKeepLive();
        assertNull(screen(app, Intent.ACTION_SCREEN_OFF));
    }
}
