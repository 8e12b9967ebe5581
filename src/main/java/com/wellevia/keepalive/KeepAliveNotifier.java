/*
 * Drives the notification that the keep-alive service shows. It cancels that notification by id,
 * forwards plain messages to NotificationSender, and rewrites the notification in place as a
 * progress bar. updateProgress posts under ForegroundService.notificationId, so the progress view
 * replaces the service's own notification rather than adding a second one. The progress texts come
 * from NotificationConfig, which must hold a ProgressText before the first update.
 */
package com.wellevia.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.wellevia.component.download.status.DefaultNotificationIcon;
import com.wellevia.component.notification.display.NotificationConfig;
import com.wellevia.component.notification.display.NotificationSender;
import com.wellevia.component.notification.model.NotificationTexts.ProgressText;

/**
 * Shows, updates and cancels the keep-alive notification (the one ForegroundService posts).
 */
public class KeepAliveNotifier {

    private static final String CHANNEL_ID = "MyKeepAlive";

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void cancel(int id) {
        // Uses the context that KeepAliveManager holds, which must already be set.
        getNotificationManager(KeepAliveManager.getContext()).cancel(id);
    }

    public static void cancelNotification(Context context) {
        // Always cancels the service's notification id, whichever context is passed.
        getNotificationManager(context).cancel(ForegroundService.notificationId);
    }

    public static void showNotification(String title, String content) {
        NotificationSender.sendNotification(title, content);
    }

    /**
     * Replaces the keep-alive notification with the download progress.
     */
    public static void updateProgress(Context context, long current, double progress, long speed) {
        NotificationManager manager = getNotificationManager(context);
        Notification.Builder builder;
        // Notification channels exist only from Android O; on earlier versions the builder takes
        // no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel as ForegroundService, in case the service has not made it yet
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // A drawable named game_notification_icon in the host app takes precedence. getIdentifier
        // returns 0 when that drawable is missing, and then the default icon is used.
        int iconId = context.getResources().getIdentifier("game_notification_icon", "drawable", context.getPackageName());
        if (0 == iconId) {
            iconId = DefaultNotificationIcon.getIconResId(context);
        }
        builder.setSmallIcon(iconId);

        ProgressText progressText = NotificationConfig.getNotificationTexts().getProgressText();
        // Progress is truncated to an int, so 42.9 shows as "42%" and draws the bar at 42 of 100.
        // current and speed are printed as raw numbers. setOngoing stops the user from swiping the
        // notification away.
        builder.setContentTitle(progressText.getTitle())
                .setContentText(progressText.getPercentage() + " " + (int) progress + "%")
                .setSubText(progressText.getDetail() + " " + current + " " + speed)
                .setProgress(100, (int) progress, false)
                .setOngoing(true);

        // Reusing the service's id updates its existing notification instead of stacking a new
        // one.
        manager.notify(ForegroundService.notificationId, builder.build());
    }
}
