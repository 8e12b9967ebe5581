/*
 * Checks the notification permission flow and what local and progress notifications need before
 * they are posted. enableLocalNotification asks for POST_NOTIFICATIONS by starting the system's
 * request activity, which asked reads back. answer then plays the system by passing a result to
 * the fragment tagged OnePermissionFragment. A first denial offers one retry dialog; a second
 * denial shows a toast and is remembered in NotificationPermissionStore, so later enables stop
 * asking.
 */
package com.wellevia.component.notification;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.pm.PackageManager.*;
import static com.wellevia.Game.*;
import static com.wellevia.component.download.status.R.string.*;
import static com.wellevia.component.notification.LocaleNotification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.os.Looper;

import com.wellevia.component.notification.util.NotificationPermissionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class LocaleNotificationTest {
    private static final String[] ASKED = {POST_NOTIFICATIONS};

    private static String[] asked(Activity game) {
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        // getNextStartedActivityForResult consumes the request, so each request is seen once, and
        // null means none was made since the last look.
        return request == null ? null
                : request.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /** Plays the system, which was asked for POST_NOTIFICATIONS. */
    private static void answer(Activity game, int result) {
        assertArrayEquals(ASKED, asked(game));
        // Calls the fragment's result callback directly, as the system would after its own dialog,
        // with one result for the one permission asked.
        game.getFragmentManager().findFragmentByTag("OnePermissionFragment")
                .onRequestPermissionsResult(10086, ASKED, new int[]{result});
    }

    @Test
    public void grantedPermissionIsNotAskedAgain() throws Exception {
        Activity game = Sdk.gameActivity();
        enableLocalNotification(true);
        // The grant is recorded before the answer so that later checks find the permission held.
        shadowOf(game.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        answer(game, PERMISSION_GRANTED);

        // With the permission held, enabling again starts no request.
        enableLocalNotification(true);
        assertNull(asked(game));
    }

    @Test
    public void deniedPermissionIsRemembered() throws Exception {
        Activity game = Sdk.gameActivity();
        enableLocalNotification(true);
        answer(game, PERMISSION_DENIED);
        // The first denial shows a retry alert whose title and message come from the component's
        // strings.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(wellevia_component_download_permission), shadowOf(retry).getTitle());
        assertEquals(game.getString(wellevia_component_download_permission_retry), shadowOf(retry).getMessage());
        // Retrying starts a second request once the main looper runs.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(game, PERMISSION_DENIED);
        // The second denial shows the denied toast and marks the store, so the next enable asks
        // nothing.
        assertEquals(game.getString(wellevia_component_download_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(NotificationPermissionStore.isDenied());

        enableLocalNotification(true);
        assertNull(asked(game));
    }

    @Test
    public void localNotificationNeedsThePermission() throws Exception {
        Activity game = Sdk.gameActivity();
        // Without the permission nothing is posted; once it is granted, the title and text appear
        // under SENDER_ID on the "NormalNotification" channel.
        sendLocalNotification("Event", "8 pm");
        assertNull(posted(SENDER_ID));

        shadowOf(game.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        sendLocalNotification("Event", "8 pm");
        assertEquals("Event/8 pm", posted(SENDER_ID));
        assertEquals("NormalNotification", notifications().getNotification(SENDER_ID).getChannelId());
    }

    private static boolean progressShown(int percent) {
        // The percent differs on every call, so a match can only come from this call's
        // notification; for example, 20 gives "Updating/Done 20%", while the 2048 and 512
        // arguments stay fixed.
        sendUpdateProgressAction(2048, percent, 512);
        return ("Updating/Done " + percent + "%").equals(posted(KEEP_ID));
    }

    @Test
    public void progressNeedsAllFiveConditions() throws Exception {
        // start grants the permission and puts the app in the background; the five conditions are
        // state 1, texts set, app in the background, system notifications enabled and local
        // notifications on, and removing any one of them hides the progress.
        start();
        setDownloadStates(1);
        // No texts are set yet, so 10 percent shows nothing; after TEXTS is set, 20 percent shows.
        assertFalse(progressShown(10));
        setNotificationTextInfo(TEXTS);
        assertTrue(progressShown(20));

        // Foreground, state 0, system notifications off and local notifications off each block the
        // update, while restoring all of them lets 60 percent show.
        foreground(true);
        assertFalse(progressShown(30));
        foreground(false);
        setDownloadStates(0);
        assertFalse(progressShown(40));
        setDownloadStates(1);
        notifications().setNotificationsEnabled(false);
        assertFalse(progressShown(50));
        notifications().setNotificationsEnabled(true);
        assertTrue(progressShown(60));
        enableLocalNotification(false);
        assertFalse(progressShown(70));
    }
}
