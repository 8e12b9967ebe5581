/*
 * Checks the keep-live path with mute music. A keep-live notification starts ForegroundService and
 * shows its text under the game name. The service's mediaPlayer then plays the raw mute track in a
 * loop. killKeepLive stops the service and removes its notification, and destroying the service
 * ends playback.
 */
package com.wellevia.keepalive;

import static com.wellevia.Game.*;
import static com.wellevia.component.notification.LocaleNotification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.wellevia.component.download.status.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class KeepLiveServiceTest {
    @Test
    public void keepLiveRunsUntilKilled() throws Exception {
        // ShadowMediaPlayer needs media info registered for the exact URI the service plays, here
        // with 1000 ms duration and no preparation delay. Without it, Robolectric fails when the
        // data source is set.
        String mute = "android.resource://" + start().getPackageName() + "/" + R.raw.mute;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mute), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<ForegroundService> service = service();
        enableMuteMusic(true);

        sendKeepLiveNotification("Level 2");
        assertTrue(serviceStarted());
        assertEquals("Dalmeza Game/Level 2", shown(shadowOf(service.get()).getLastForegroundNotification()));

        service.startCommand(0, 0);
        // mediaPlayer is private to the service, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        // Playback starts asynchronously, so this polls, idling the main looper, for up to 10 s.
        Sdk.waitFor(player::isPlaying);
        assertTrue(player.isLooping());

        killKeepLive();
        assertTrue(serviceStopped());
        assertNull(posted(KEEP_ID));
        service.destroy();
        assertFalse(player.isPlaying());
        // Creating HelperService by itself must not throw.
        Robolectric.buildService(ForegroundService.HelperService.class).create();
    }
}
