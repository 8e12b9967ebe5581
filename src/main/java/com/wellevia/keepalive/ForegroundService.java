/*
 * Runs a foreground service with an ongoing notification while the game is in the background;
 * KeepAliveManager starts or binds it. Both onCreate and onStartCommand call
 * startForegroundNotificationCompat, which builds the notification for the running SDK level and
 * retries up to three times. onStartCommand then sets serviceState to 1 and either asks
 * KeepAliveManager to stop the service on a new thread or starts a looping mute track. onDestroy
 * releases the player and resets serviceState to 0. On SDK R or lower it also rebinds the service
 * if the manager still reports a registered, running, background, live game.
 */
package com.wellevia.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.wellevia.component.download.status.DefaultNotificationIcon;
import com.wellevia.component.download.status.DownloadStatusHolder;
import com.wellevia.component.download.status.R;
import com.wellevia.component.notification.LocaleNotification;
import com.wellevia.component.notification.log.NotificationLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundService extends Service {

    /**
     * Static, so the channel is created at most once per process, even across new service
     * instances.
     */
    private static boolean channelCreated = false;
    /**
     * Holds 1 after onStartCommand and 0 after onDestroy; KeepAliveManager.stopKeepAliveService
     * calls stopService only when it reads 1.
     */
    public static AtomicInteger serviceState = new AtomicInteger(0);
    /**
     * One id is shared by the foreground notification, HelperService and
     * KeepAliveManager.getNotificationId, so all of them refer to the same notification.
     */
    public static int notificationId = 100000;
    private MediaPlayer mediaPlayer;
    /**
     * Handed out by onBind so KeepAliveManager's connection can reach this instance and call
     * restartForeground.
     */
    private final ServiceBinder binder = new ServiceBinder();

    /**
     * Returns the application label, or null if the package lookup throws; callers pass the result
     * straight to the builder.
     */
    public static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(manager).toString();
        } catch (Throwable e) {
            NotificationLogger.log(e.toString());
        }

        return appName;
    }

    /**
     * Keeps the service only when the game activity is alive and KeepAliveManager is both
     * registered and marked foreground-running; an exception while querying counts as keep.
     */
    private boolean shouldKeepAlive() {
        try {
            boolean appRunning = !KeepAliveManager.getInstance().isActivityDestroyed();
            NotificationLogger.log("app running:" + appRunning);
            if (!appRunning) {
                return false;
            }
            if (KeepAliveManager.getInstance().isRegistered()
                    && KeepAliveManager.getInstance().isForegroundRunning()) {
                return true;
            }
        } catch (Throwable throwable) {
            NotificationLogger.log(throwable.toString());
            return true;
        }

        return false;
    }

    /**
     * Each pass builds a fresh notification, and an exception sets result to false so the loop
     * runs again. For example, failures on passes 1 and 2 followed by success on pass 3 end the
     * loop normally, while three failures log tryTimes 3 and give up.
     */
    private void startForegroundNotificationCompat() {
        int tryTimes = 0;
        while (true) {
            tryTimes++;
            boolean result = true;

            try {
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The flag is set before createNotificationChannel, so a failure there is not
                    // retried on later passes.
                    if (!channelCreated) {
                        channelCreated = true;

                        NotificationManager notificationManager = (NotificationManager) getSystemService(
                                Context.NOTIFICATION_SERVICE);

                        NotificationChannel channel = new NotificationChannel("MyKeepAlive",
                                "MyKeepAlive", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(channel);
                    }

                    builder = new Notification.Builder(this, "MyKeepAlive");
                } else {
                    builder = new Notification.Builder(this);
                }

                // Looks up a drawable named game_notification_icon in the app package; 0 means it
                // doesn't exist, so the default icon is used, since the notification needs a valid
                // small icon.
                int iconId = DownloadStatusHolder.getContext().getResources().getIdentifier("game_notification_icon", "drawable", DownloadStatusHolder.getContext().getPackageName());
                if (0 == iconId) {
                    iconId = DefaultNotificationIcon.getIconResId(DownloadStatusHolder.getContext());
                }
                builder.setSmallIcon(iconId);

                // Custom text from KeepAliveManager wins; the app name is the fallback here and is
                // always the title.
                String contentText = "";
                if (!TextUtils.isEmpty(KeepAliveManager.getInstance().getContentText())) {
                    contentText = KeepAliveManager.getInstance().getContentText();
                } else {
                    contentText = getAppName(this);
                }

                builder.setContentTitle(getAppName(this));
                builder.setContentText(contentText);

                Intent notificationIntent = DownloadStatusHolder.getContext().getPackageManager().getLaunchIntentForPackage(DownloadStatusHolder.getContext().getPackageName());
                if (notificationIntent != null) {
                    // The component set by getLaunchIntentForPackage still targets the launch
                    // activity after the package is cleared.
                    notificationIntent.setPackage(null);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_IMMUTABLE is used from M upward; older releases lack it and get
                    // FLAG_UPDATE_CURRENT.
                    int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
                    PendingIntent pendingIntent = PendingIntent.getActivity(DownloadStatusHolder.getContext(), 0, notificationIntent, flag);
                    builder.setContentIntent(pendingIntent);
                }

                builder.setWhen(System.currentTimeMillis())
                        .setTicker("KeepAppAlive")
                        .setOngoing(true).setAutoCancel(true);

                // From UPSIDE_DOWN_CAKE a foreground service type is passed; DATA_SYNC is used, so
                // the manifest declaration of this service must include that type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startForeground(notificationId, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.startForeground(notificationId, builder.build());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        this.startForeground(notificationId, builder.build());
                        this.startService(new Intent(this, HelperService.class));
                    } else {
                        // Below JELLY_BEAN_MR2 an empty Notification is passed instead of the one
                        // built above.
                        this.startForeground(notificationId, new Notification());
                    }
                }
            } catch (Throwable t) {
                result = false;
                NotificationLogger.log("fail to startForeground:" + t.toString());
            }

            if (result) {
                break;
            }

            if (tryTimes < 3) {
                continue;
            }

            NotificationLogger.log("fail to startForeground: tryTimes " + tryTimes);
            break;
        }
    }

    /**
     * Does nothing unless LocaleNotification enables mute music. The player is created once with
     * the looping raw mute resource, and playback starts on a new thread.
     */
    private void playMuteMusic() {
        if (!LocaleNotification.isEnableMuteMusic()) {
            NotificationLogger.log("LocaleNotification.shouldPlayMuteSound() returns false");
            return;
        }

        NotificationLogger.log("LocaleNotification.shouldPlayMuteSound() returns true");

        try {
            if (mediaPlayer == null) {
                // MediaPlayer.create returns null when creation fails, which the check below
                // handles by skipping playback.
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.mute);
                mediaPlayer.setLooping(true);
            }
            if ((mediaPlayer != null)
                    && (!mediaPlayer.isPlaying())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startMuteMusic();
                    }
                }).start();
            }
        } catch (Throwable e) {
            NotificationLogger.log(e.toString());
        }
    }

    /**
     * Stops only a player that is playing; the player is released in onDestroy.
     */
    private void stopMuteMusic() {
        if ((mediaPlayer != null)
                && (mediaPlayer.isPlaying())) {
            NotificationLogger.log("stop play music");
            mediaPlayer.stop();
        }
    }

    /**
     * Called by KeepAliveManager's service connection after binding, to enter the foreground again
     * with a fresh notification.
     */
    public void restartForeground() {
        startForegroundNotificationCompat();
    }

    public void startMuteMusic() {
        if ((mediaPlayer != null)
                && (!mediaPlayer.isPlaying())) {
            NotificationLogger.log("start play music");
            mediaPlayer.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationLogger.log("ForegroundService start, sdk version：" + Build.VERSION.SDK_INT);

        // The foreground is entered first, then dropped and its notification removed if the game
        // activity is already gone.
        startForegroundNotificationCompat();
        if (KeepAliveManager.getInstance().isActivityDestroyed()) {
            NotificationLogger.log("app is destroyed, stop");
            stopForeground(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopMuteMusic();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        NotificationLogger.log("KeepAliveManager stop service");

        ForegroundService.serviceState.set(0);
        // A restart needs SDK R or lower and all four manager conditions; bindForegroundService
        // then brings up a new instance.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                && (KeepAliveManager.getInstance().isRegistered())
                && (KeepAliveManager.getInstance().isForegroundRunning())
                && (KeepAliveManager.getInstance().isInBackground())
                && (!KeepAliveManager.getInstance().isActivityDestroyed())) {
            NotificationLogger.log("KeepAliveManager restart service");

            KeepAliveManager.getInstance().bindForegroundService();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotificationCompat();

        ForegroundService.serviceState.set(1);
        // serviceState is already 1 here, so stopKeepAliveService on the other thread will send
        // stopService.
        if (!shouldKeepAlive()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    KeepAliveManager.getInstance().stopKeepAliveService();
                }
            }).start();
        } else {
            playMuteMusic();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; only
        // onDestroy's rebind or KeepAliveManager brings it back.
        return START_NOT_STICKY;
    }

    public class ServiceBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }

    /**
     * A short-lived service that calls startForeground with the shared notificationId and an empty
     * Notification, then stops itself within the same onCreate.
     */
    public static class HelperService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(notificationId, new Notification());
            stopSelf();
        }

    }

}
