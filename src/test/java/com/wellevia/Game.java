/*
 * Shared setup for the notification and keep-alive tests. start returns a game activity with
 * POST_NOTIFICATIONS granted, local notifications on and the app reported as a background process;
 * foreground switches that by replacing ActivityManager's process list. service builds
 * ForegroundService and registers its binder for bindService. The remaining helpers read back what
 * was posted, rendering a notification as "title/text".
 */
package com.wellevia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Process;

import com.wellevia.component.notification.LocaleNotification;
import com.wellevia.keepalive.ForegroundService;

import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import support.Sdk;

import java.util.Collections;

public final class Game {
    /**
     * Notification texts in the three sections the config reads: progress with title, percentage
     * and detail, and complete and fail with title and content. For example, progress at 20
     * percent renders as "Updating/Done 20%".
     */
    public static final String TEXTS = "{\"progress\":{\"title\":\"Updating\",\"percentage\":\"Done\",\"detail\":\"Bytes\"},"
            + "\"complete\":{\"title\":\"Ready\",\"content\":\"Play now\"},\"fail\":{\"title\":\"Failed\",\"content\":\"Later\"}}";
    /**
     * The id under which the tests read local and download-state notifications.
     */
    public static final int SENDER_ID = 109876488;
    /**
     * Download progress is posted under the keep-alive service's notification id.
     */
    public static final int KEEP_ID = ForegroundService.notificationId;

    /** The game with notifications allowed and turned on, in the background. */
    public static Activity start() throws Exception {
        Activity game = Sdk.gameActivity();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LocaleNotification.enableLocalNotification(true);
        foreground(false);
        return game;
    }

    public static void foreground(boolean on) {
        // The process list holds only this app's process, and IMPORTANCE_CACHED marks it as not in
        // the foreground.
        RunningAppProcessInfo info = new RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        info.importance = on ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    /** The keep-alive service as the system creates it for bindService. */
    public static ServiceController<ForegroundService> service() {
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class).create();
        ComponentName name = new ComponentName(app(), ForegroundService.class);
        // onBind(null) hands over the service's binder, so a later bindService to this component
        // connects to this instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(name, service.get().onBind(null));
        return service;
    }

    public static boolean serviceStarted() {
        // Idles first so that starts posted to the main looper are recorded; getNextStartedService
        // removes the intent it returns, so a second true result needs a second start.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedService() != null;
    }

    public static boolean serviceStopped() {
        // Also consumes the stop it finds, so each stop is reported once.
        return shadowOf(app()).getNextStoppedService() != null;
    }

    public static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    public static String posted(int id) {
        return shown(notifications().getNotification(id));
    }

    /** "title/text", or null. */
    public static String shown(Notification n) {
        // An absent title or text shows as "null" in its place, for example "Ready/null".
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
