/*
 * Posts simple title-and-text notifications on one channel under one fixed ID. sendNotification
 * creates the channel and fetches the NotificationManager first, then fills a cached builder and
 * posts it. The post happens only when NotificationPermissionChecker reports the permission
 * granted.
 */
package com.wellevia.component.notification.display;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.wellevia.component.download.status.DefaultNotificationIcon;
import com.wellevia.component.download.status.DownloadStatusHolder;
import com.wellevia.component.download.status.NotificationPermissionChecker;

public class NotificationSender {
    /**
     * One fixed ID means each post replaces the notification shown before it.
     */
    private static final int NOTIFICATION_ID = 109876488;
    private static final String CHANNEL_ID = "NormalNotification";
    private static final String CHANNEL_NAME = "Game Notification";
    /**
     * Built once and reused. Each send overwrites the title and text, while the icon is set only
     * on first creation.
     */
    public static Notification.Builder builder;
    private static NotificationManager notificationManager;

    private static Notification.Builder getOrCreateBuilder() {
        if (builder != null) {
            return builder;
        }

        Context context = DownloadStatusHolder.getContext();
        // From API 26, the builder must name the channel that createChannel registers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        int resourceId = context.getResources().getIdentifier("game_notification_icon",
                "drawable",
                context.getPackageName());

        // getIdentifier returns 0 when no "game_notification_icon" drawable exists, so the default
        // icon is used instead.
        if (resourceId == 0) {
            resourceId = DefaultNotificationIcon.getIconResId(DownloadStatusHolder.getContext());
        }

        builder.setSmallIcon(resourceId);

        return builder;
    }

    private static void postNotification(Notification.Builder builder) {
        if (!NotificationPermissionChecker.isPermissionGranted(DownloadStatusHolder.getContext())) {
            return;
        }

        // Before API 26, priority comes from the builder. From API 26, it comes from the channel's
        // importance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void sendNotification(String title, String content) {
        // Must run before postNotification, because it lazily assigns the notificationManager that
        // the post uses.
        createChannel();
        Notification.Builder builder = getOrCreateBuilder();
        //设置状态栏标题
        builder.setContentTitle(title);
        //设置通知内容
        builder.setContentText(content);
        postNotification(builder);
    }

    //Create a channel.创建渠道
    private static void createChannel() {
        Context context = DownloadStatusHolder.getContext();
        if (null == context) {
            return;
        }

        if (null == notificationManager) {
            notificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Registering an existing channel ID again does not reset settings the user has
            // changed.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
