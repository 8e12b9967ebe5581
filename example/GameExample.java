/*
 * Runs the game's side of login and of a background download on a Robolectric device, printing
 * each result. It registers a DgameSdkCallback and opens the login dialog. It then calls the
 * dialog page's GameApi bridge with the account string from the backend, and waits until
 * onLoginSuccess fills loggedIn. Next it grants notification permission, sets the
 * LocaleNotification texts, marks the app's process as cached and steps the download states,
 * printing the posted notifications along the way.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalmeza.sdk.bean.User;
import com.dalmeza.sdk.login2.Login_dialogV2;
import com.dalmeza.sdk.main.DgameSdk;
import com.dalmeza.sdk.main.DgameSdkCallback;
import com.unity3d.player.UnityPlayerActivity;
import com.wellevia.component.notification.LocaleNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;

import standin.SdkBackend;
import support.Sdk;

/**
 * The game's part, on Robolectric's phone: log in through the SDK's login dialog, then report a download
 * while the game is in the background, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Written by onLoginSuccess and polled after the bridge call; it stays null until a login
     * result arrives.
     */
    private User loggedIn;

    @Test
    public void playTheGamesPart() throws Exception {
        UnityPlayerActivity game = Sdk.gameActivity();
        SdkBackend backend = SdkBackend.start();
        System.out.println("backend stand-in at " + backend.baseUrl());

        // Must run before any login result, because DgameSdk.loginSucce calls the stored callback
        // without a null check.
        DgameSdk.init(game, new DgameSdkCallback() {
            @Override
            public void onLoginSuccess(User user, int type) {
                loggedIn = user;
                System.out.println("game: login success, user " + user.userName + " uid " + user.uid + " type " + type);
            }

            @Override
            public void onLogout() {
                System.out.println("game: logout");
            }

            @Override
            public void onCancel() {
                System.out.println("game: login cancelled");
            }
        });
        new Login_dialogV2(game).dialogShow();
        // Takes the newest dialog Robolectric recorded and searches its decor view for the first
        // WebView.
        final WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Waits until the page has been asked to load a URL, so the bridge is only used after the
        // dialog's page load was issued.
        Sdk.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        System.out.println("login page: " + shadowOf(page).getLastLoadedUrl());

        // The backend's answer for these credentials is handed to the bridge unchanged.
        String info = backend.pageLogin("player1", "secret1", "2000-01-01");
        System.out.println("page: account from the backend " + info);
        // Fetches the object registered under "GameApi" and calls its loginSuccess(String) by
        // reflection, as a page script would. setAccessible lets the call through even when the
        // bridge's class is not public.
        Object bridge = shadowOf(page).getJavascriptInterface("GameApi");
        Method loginSuccess = bridge.getClass().getMethod("loginSuccess", String.class);
        loginSuccess.setAccessible(true);
        loginSuccess.invoke(bridge, info);
        Sdk.waitFor(() -> loggedIn != null);

        Application app = RuntimeEnvironment.getApplication();
        // Notifications need this runtime permission on API 33 and up, so it is granted before any
        // download state is set.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LocaleNotification.enableLocalNotification(true);
        // Supplies the titles and texts for the progress, complete and fail notifications before
        // the first state change.
        LocaleNotification.setNotificationTextInfo("{\"progress\":{\"title\":\"Downloading\",\"percentage\":\"Downloaded\","
                + "\"detail\":\"Bytes / speed\"},\"complete\":{\"title\":\"Download complete\",\"content\":\"Tap to play\"},"
                + "\"fail\":{\"title\":\"Download failed\",\"content\":\"Try again\"}}");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // Makes this app's only listed process report cached importance, so the app looks to be in
        // the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        System.out.println("game goes to the background and downloads");

        // The order is 0, 1, one progress update, then 2, with the notifications printed after the
        // update and again after state 2.
        LocaleNotification.setDownloadStates(0);
        LocaleNotification.setDownloadStates(1);
        LocaleNotification.sendUpdateProgressAction(5242880, 50, 1048576);
        printNotifications(app, "DOWNLOADING 50%");
        LocaleNotification.setDownloadStates(2);
        printNotifications(app, "COMPLETE");
    }

    /**
     * Prints the title and text of every posted notification, and adds a progress part only when
     * that extra exists; progress 50 of 100 gives " | bar 50/100".
     */
    private static void printNotifications(Application app, String state) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification after " + state + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (n.extras.containsKey(Notification.EXTRA_PROGRESS)
                    ? " | bar " + n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) : ""));
        }
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
