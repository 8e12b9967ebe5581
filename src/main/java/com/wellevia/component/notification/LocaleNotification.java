/*
 * Turns download-state changes into a keep-alive start, progress updates and completion or failure
 * notices, all gated by static flags the host sets. setDownloadStates stores the current state and
 * dispatches to startKeepAlive, sendFailDownloadAction or sendStopDownloadAction.
 * sendUpdateProgressAction is called separately and only acts while the stored state is
 * DOWNLOADING. Progress, completion and failure notices all pass shouldNotify, which also needs
 * texts parsed through setNotificationTextInfo, the app in the background and system notifications
 * on. The keepAliveStarted flag keeps startKeepAliveAndCheck to one call per download until a
 * stop, failure or kill clears it.
 */
package com.wellevia.component.notification;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.wellevia.component.download.status.DownloadStatusHolder;
import com.wellevia.component.notification.model.DownloadState;
import com.wellevia.component.notification.util.NotificationPermissionStore;
import com.wellevia.component.notification.util.AppForegroundChecker;
import com.wellevia.component.notification.log.NotificationLogger;
import com.wellevia.component.notification.display.NotificationConfig;
import com.wellevia.component.notification.display.NotificationSender;
import com.wellevia.keepalive.KeepAliveManager;
import com.wellevia.keepalive.KeepAliveNotifier;
import com.wellevia.permission.open.OnePermissionListener;
import com.wellevia.permission.open.OnePermissionUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocaleNotification {
    /**
     * Each of these three flags starts false, so nothing is shown or started until the host
     * enables it.
     */
    private static final AtomicBoolean localeNotificationEnabled = new AtomicBoolean(false);
    private static final AtomicBoolean foregroundServiceEnabled = new AtomicBoolean(false);
    private static final AtomicBoolean muteMusicEnabled = new AtomicBoolean(false);
    /**
     * Stays null until setDownloadStates runs with locale notifications enabled; shouldNotify
     * compares requests against it.
     */
    private static DownloadState downloadState;
    /**
     * Set on the first START_DOWNLOAD that passes the flag checks. Cleared by killKeepLive,
     * sendFailDownloadAction and sendStopDownloadAction.
     */
    private static boolean keepAliveStarted = false;

    private static boolean isLocaleNotificationEnabled() {
        boolean enabled = localeNotificationEnabled.get();
        NotificationLogger.log("DownloadStatusHelper---isEnableLocaleNotification:" + enabled);
        return enabled;
    }

    /**
     * All five conditions must hold. The log line evaluates them on its own, so the foreground and
     * system-setting checks run twice per call.
     */
    private static boolean shouldNotify(DownloadState state) {
        NotificationLogger.log("DownloadStatusHelper---isShouldNotify " +
                " isEnableLocaleNotification:" + localeNotificationEnabled.get() +
                " isRunningInBackGround:" + !AppForegroundChecker.getInstance().isForeground(DownloadStatusHolder.getContext()) +
                " mNotificationTextInfo not null:" + (NotificationConfig.getNotificationTexts() != null) +
                " DownloadStates is same:" + (downloadState == state) +
                " areNotificationsEnabled:" + NotificationConfig.areNotificationsEnabled(DownloadStatusHolder.getContext()));
        // Comparing with the stored state drops stale requests. For example, a progress update
        // after completion compares DOWNLOADING with COMPLETE_DOWNLOAD and returns false.
        return localeNotificationEnabled.get() && NotificationConfig.getNotificationTexts() != null
                && !AppForegroundChecker.getInstance().isForeground(DownloadStatusHolder.getContext())
                && downloadState == state && NotificationConfig.areNotificationsEnabled(DownloadStatusHolder.getContext());
    }

    /**
     * Asks for POST_NOTIFICATIONS through OnePermissionUtil, passing the title, retry and denied
     * texts from app string resources.
     */
    private static void requestNotificationPermission() {
        Activity activity = DownloadStatusHolder.getActivity();
        int targetSdkVersion = activity.getApplicationContext().getApplicationInfo().targetSdkVersion;
        NotificationLogger.log("DownloadStatusHelper---requestNotificationPermission:" + targetSdkVersion);
        // Skips the request once a denial has been stored, or when the device or the app's target
        // SDK is below API 33. For example, a device on API 34 with a target of 31 returns here
        // with no prompt.
        if (NotificationPermissionStore.isDenied() || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        // The three string resources are looked up by name at runtime, so each must exist in the
        // app's package.
        String title = activity.getResources().getString(activity.getResources().getIdentifier("wellevia_component_download_permission", "string", activity.getPackageName()));
        String message = activity.getResources().getString(activity.getResources().getIdentifier("wellevia_component_download_permission_retry", "string", activity.getPackageName()));
        String deniedMessage = activity.getResources().getString(activity.getResources().getIdentifier("wellevia_component_download_permission_denied", "string", activity.getPackageName()));
        String[] permissionTexts = new String[]{title, message, deniedMessage};

        OnePermissionUtil.requestPermission(DownloadStatusHolder.getActivity(), Manifest.permission.POST_NOTIFICATIONS, permissionTexts, new OnePermissionListener() {

            @Override
            public void onPermissionResult(String permission, boolean granted) {
                // Remember a denial so the permission is not requested again
                if (!granted) {
                    NotificationPermissionStore.setDenied(true);
                }
            }
        });
    }

    /**
     * Needs both the foreground-service flag and the locale-notification flag. startKeepAliveAndCheck is called once
     * a download: keepAliveStarted is cleared when the keep-alive is turned off, and START_DOWNLOAD states before
     * that only log.
     */
    private static void startKeepAlive() {
        if (isEnableForegroundService() && isLocaleNotificationEnabled()) {
            if (!keepAliveStarted) {
                keepAliveStarted = true;
                NotificationLogger.log("KeepAliveManager.getInstance().startKeepAliveAndCheck()");
                KeepAliveManager.getInstance().startKeepAliveAndCheck(null);
            } else {
                NotificationLogger.log("Already called KeepAliveManager.getInstance().startKeepAliveAndCheck()");
            }
        } else {
            NotificationLogger.log("isEnable is false or isEnableLocaleNotification() is false");
        }
    }

    /**
     * Only stores the flag. startKeepAlive reads it later.
     */
    public static void enableForegroundService(boolean enable) {
        NotificationLogger.log("enableForegroundService:" + enable);
        foregroundServiceEnabled.set(enable);
    }

    /**
     * The permission request runs before the flag is stored, when enable is true.
     */
    public static void enableLocalNotification(boolean enable) {
        NotificationLogger.log("DownloadStatusHelper---enableLocaleNotification:" + enable);
        if (enable) {
            requestNotificationPermission();
        }
        localeNotificationEnabled.set(enable);
    }

    public static void enableMuteMusic(boolean enable) {
        NotificationLogger.log("enableMuteMusic:" + enable);
        muteMusicEnabled.set(enable);
    }

    /**
     * Returns null until a state has been stored.
     */
    public static DownloadState getDownloadStates() {
        return downloadState;
    }

    public static boolean isEnableForegroundService() {
        boolean isEnable = foregroundServiceEnabled.get();
        NotificationLogger.log("isEnableForegroundService:" + isEnable);
        return isEnable;
    }

    public static boolean isEnableMuteMusic() {
        boolean isEnable = muteMusicEnabled.get();
        NotificationLogger.log("isEnableMuteMusic:" + isEnable);
        return isEnable;
    }

    /**
     * Tears down the keep-alive whatever the flags say, and clears keepAliveStarted so the next
     * START_DOWNLOAD can start it again.
     */
    public static void killKeepLive() {
        KeepAliveManager.getInstance().unregisterKeepAlive();
        keepAliveStarted = false;
        KeepAliveNotifier.cancelNotification(KeepAliveManager.getContext());
    }

    public static void sendFailDownloadAction() {
        NotificationLogger.log("DownloadStatusHelper---sendFailDownloadAction:");
        // The keep-alive stops and the flag clears before the notify check, so a failure ends the
        // keep-alive even when no notice is shown.
        KeepAliveManager.getInstance().unregisterKeepAlive();
        keepAliveStarted = false;
        if (!shouldNotify(DownloadState.FAILED_DOWNLOAD)) {
            return;
        }
        // Clears the notifier's current notification before the failure text is shown.
        KeepAliveNotifier.cancelNotification(KeepAliveManager.getContext());
        KeepAliveNotifier.showNotification(NotificationConfig.getNotificationTexts().getFailText().getTitle(), NotificationConfig.getNotificationTexts().getFailText().getContent());
    }

    public static void sendKeepLiveNotification(String text) {
        NotificationLogger.log("DownloadStatusHelper---sendKeepLiveNotification:");
        NotificationLogger.log("DownloadStatusHelper---isShouldNotify " +
                " isEnableLocaleNotification:" + localeNotificationEnabled.get() +
                " areNotificationsEnabled:" + NotificationConfig.areNotificationsEnabled(DownloadStatusHolder.getContext()));
        // Checks only the locale flag and the system setting, not the background state, the texts
        // or the stored download state.
        if (localeNotificationEnabled.get() && NotificationConfig.areNotificationsEnabled(DownloadStatusHolder.getContext())) {
            // Turns the foreground-service flag on as a side effect, so later startKeepAlive
            // checks pass that test. keepAliveStarted is left untouched, so a later START_DOWNLOAD
            // still calls startKeepAliveAndCheck.
            enableForegroundService(true);
            KeepAliveManager.getInstance().startKeepAlive(text);
        }
    }

    /**
     * Skips every flag and state check and posts directly through NotificationSender.
     */
    public static void sendLocalNotification(String title, String content) {
        NotificationSender.sendNotification(title, content);
    }

    public static void sendStopDownloadAction() {
        NotificationLogger.log("DownloadStatusHelper---sendStopDownloadAction:");
        KeepAliveManager.getInstance().unregisterKeepAlive();
        keepAliveStarted = false;
        // A stop is reported with the complete text, so it only shows while the stored state is
        // COMPLETE_DOWNLOAD.
        if (!shouldNotify(DownloadState.COMPLETE_DOWNLOAD)) {
            return;
        }
        KeepAliveNotifier.cancelNotification(KeepAliveManager.getContext());
        KeepAliveNotifier.showNotification(NotificationConfig.getNotificationTexts().getCompleteText().getTitle(), NotificationConfig.getNotificationTexts().getCompleteText().getContent());
    }

    public static void sendUpdateProgressAction(long current, double progress, long speed) {
        NotificationLogger.log("DownloadStatusHelper---sendUpdateProgressAction total:" + current + " progress:" + progress + " speed:" + speed);
        if (!shouldNotify(DownloadState.DOWNLOADING)) {
            return;
        }
        // Runs only while the stored state is DOWNLOADING. setDownloadStates handles no
        // DOWNLOADING case, so that state's only effect is letting these updates through.
        KeepAliveNotifier.updateProgress(KeepAliveManager.getContext(), current, progress, speed);
    }

    public static void setDownloadStates(int status) {
        NotificationLogger.log("DownloadStatusHelper---setDownloadStates:" + status);
        // With locale notifications off, the state is not stored at all, so downloadState keeps
        // its previous value.
        if (!isLocaleNotificationEnabled()) {
            return;
        }
        // status is an enum ordinal. A value outside the range of DownloadState throws
        // ArrayIndexOutOfBoundsException.
        downloadState = DownloadState.values()[status];
        // The state is stored before dispatch, so the shouldNotify equality inside the fail and
        // stop actions matches. States without a case only update the stored value.
        switch (downloadState) {
            case START_DOWNLOAD:
                startKeepAlive();
                break;
            case FAILED_DOWNLOAD:
                sendFailDownloadAction();
                break;
            case COMPLETE_DOWNLOAD:
                sendStopDownloadAction();
                break;
        }
    }

    /**
     * If the string is not valid JSON, the texts from an earlier call stay in place.
     */
    public static void setNotificationTextInfo(String notificationTextInfo) {
        NotificationLogger.log("DownloadStatusHelper---setNotificationTextInfo:" + notificationTextInfo);
        NotificationConfig.parseNotificationTexts(notificationTextInfo);
    }
}
