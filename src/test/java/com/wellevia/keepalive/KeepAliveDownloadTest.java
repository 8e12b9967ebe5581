/*
 * Walks one download through the keep-alive path in a fixed order of steps, each relying on the
 * state the one before left. With the foreground service enabled and state 0, the manager
 * registers, and only stopping the game activity starts ForegroundService with the default
 * notification. State 1 plus a progress action updates the keep-alive notification, and state 2
 * stops the service, drops that notification and posts a ready one. A later game activity then
 * becomes the manager's context.
 */
package com.wellevia.keepalive;

import static com.wellevia.Game.*;
import static com.wellevia.component.notification.LocaleNotification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveDownloadTest {
    @Test
    public void backgroundDownloadKeepsAlive() throws Exception {
        start();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ServiceController<ForegroundService> service = service();
        enableForegroundService(true);
        setNotificationTextInfo(TEXTS);

        setDownloadStates(0);
        assertTrue(KeepAliveManager.getInstance().isRegistered());
        // Setting the states alone must not start the service; it starts only once the game goes
        // to the background.
        assertFalse(serviceStarted());
        game.pause().stop();
        assertTrue(serviceStarted());
        assertEquals("Dalmeza Game/Dalmeza Game", shown(shadowOf(service.get()).getLastForegroundNotification()));
        service.startCommand(0, 0);

        setDownloadStates(1);
        // 42.5 is expected to show truncated, as "Done 42%" and progress 42, while 2048 and 512
        // appear unchanged in the sub text.
        sendUpdateProgressAction(2048, 42.5, 512);
        assertEquals("Updating/Done 42%", posted(KEEP_ID));
        Notification progress = notifications().getNotification(KEEP_ID);
        assertEquals("Bytes 2048 512", progress.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(42, progress.extras.getInt(Notification.EXTRA_PROGRESS));

        // State 2 ends keep-alive: the service stops, KEEP_ID is cancelled and the finished
        // message moves to the separate SENDER_ID notification.
        setDownloadStates(2);
        assertTrue(serviceStopped());
        assertNull(posted(KEEP_ID));
        assertEquals("Ready/Play now", posted(SENDER_ID));

        setDownloadStates(0);
        assertTrue(KeepAliveManager.getInstance().isRegistered());
        game.destroy();
        UnityPlayerActivity again = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // After the old activity is destroyed, the manager must point at the newest game activity
        // rather than keep the old one.
        assertSame(again, KeepAliveManager.getContext());
    }
}
