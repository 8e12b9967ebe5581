/*
 * Process-wide singleton that decides from the game activity's lifecycle when the foreground
 * service and the one-pixel helper run. startKeepAlive or startKeepAliveAndCheck registers
 * lifecycle callbacks and attaches OnePixelManager once. After that, a stop of the game activity
 * starts the service and a start closes it again. The registered and foregroundRunning flags gate
 * these transitions so repeated starts or closes do nothing, and ForegroundService reads the same
 * flags to decide whether to stay alive or rebind. The game activity is looked up through
 * ActivityLocator whenever the cached one is null or destroyed.
 */
package com.wellevia.keepalive;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.wellevia.component.notification.LocaleNotification;
import com.wellevia.component.notification.log.NotificationLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class KeepAliveManager implements Application.ActivityLifecycleCallbacks {

    /**
     * getActivity replaces this when it is null or destroyed, so read it through getActivity
     * rather than directly.
     */
    private Activity activity;
    /**
     * These flags are read from ForegroundService callbacks as well as lifecycle callbacks;
     * volatile makes each write visible across threads.
     */
    private volatile boolean registered = false;
    private volatile boolean foregroundRunning = false;
    /**
     * Set by stop callbacks and cleared by start callbacks, for game activities only.
     */
    private boolean inBackground = false;
    private boolean activityDestroyed = false;
    /**
     * Saved only on the first registration; later start calls leave it unchanged.
     */
    private String contentText;

    /**
     * Only when the service is marked running does this clear the flag, stop the service and
     * finish the one-pixel activity. The notification is cancelled on every call, so a leftover
     * one is removed even when the flag was already false.
     */
    private void closeForegroundNotification() {
        if (foregroundRunning) {
            NotificationLogger.log("close");
            foregroundRunning = false;
            stopKeepAliveService();
            OnePixelManager.getInstance().finish();
        }
        try {
            KeepAliveNotifier.cancel(getNotificationId());
        } catch (Throwable e) {
            NotificationLogger.log("Cancel Notification " + e);
        }
    }

    private static final class SingletonHolder {
        static final KeepAliveManager INSTANCE = new KeepAliveManager();
    }

    public static KeepAliveManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static Context getContext() {
        return getInstance().getActivity();
    }

    /**
     * The same id the service posts under, so cancel targets its notification.
     */
    public static int getNotificationId() {
        return ForegroundService.notificationId;
    }

    /**
     * Needs a non-null game activity from getActivity.
     */
    private NotificationManager getNotificationManager() {
        return (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Starts the service only when LocaleNotification allows it, notifications are enabled, the
     * manager is registered and the service is not yet marked running. Setting foregroundRunning
     * before binding makes repeated stop callbacks bind only once.
     */
    private void startForegroundIfAllowed() {
        if (!LocaleNotification.isEnableForegroundService()) {
            NotificationLogger.log("LocaleNotification.shouldStartForegroundService() returns false");
        } else {
            if ((areNotificationsEnabled2()) && (registered) && (!foregroundRunning)) {
                NotificationLogger.log("open");
                foregroundRunning = true;
                bindForegroundService();
            }
        }
    }

    /**
     * stopService is sent only while ForegroundService reports state 1, meaning onStartCommand ran
     * and onDestroy has not; errors, such as no game activity being found, are only logged.
     */
    public void stopKeepAliveService() {
        try {
            if (ForegroundService.serviceState.get() == 1) {
                getActivity().stopService(new Intent(getActivity(), ForegroundService.class));
            }
        } catch (Throwable e) {
            NotificationLogger.log(e.toString());
        }
    }

    /**
     * Same one-time registration as startKeepAlive, but the service starts only if the game is
     * already in the background.
     */
    public void startKeepAliveAndCheck(String content) {
        if (!registered) {
            contentText = content;
            registered = true;
            getActivity().getApplication().registerActivityLifecycleCallbacks(this);
            OnePixelManager.getInstance().attach(getActivity());
        }
        if (isInBackground()) {
            startForegroundIfAllowed();
        }
    }

    /**
     * Registers once, then tries to start the service whether the game is in the foreground or
     * background.
     */
    public void startKeepAlive(String content) {
        if (!registered) {
            contentText = content;
            registered = true;
            getActivity().getApplication().registerActivityLifecycleCallbacks(this);
            OnePixelManager.getInstance().attach(getActivity());
        }
        startForegroundIfAllowed();
    }

    public Activity getActivity() {
        // Resolves again through ActivityLocator whenever the cached activity is missing or
        // destroyed, so the result may still be null.
        if (activity == null || activity.isDestroyed()) {
            activity = ActivityLocator.getGameActivity();
        }

        return activity;
    }

    public String getContentText() {
        return contentText;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * With no cached activity it counts as destroyed; otherwise both the lifecycle flag and the
     * activity's own isDestroyed must be true.
     */
    public boolean isActivityDestroyed() {
        if (activity == null) {
            return true;
        }
        return activityDestroyed && activity.isDestroyed();
    }

    /**
     * return true if notifications are enabled for the app.
     */
    public boolean areNotificationsEnabled2() {

        // From N, NotificationManager answers directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getNotificationManager().areNotificationsEnabled();
        }
        // below 4.4, return true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        AppOpsManager mAppOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = getActivity().getApplicationInfo();
        String pkg = getActivity().getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        // API 19 to 23, check through reflection
        try {
            // Looks up checkOpNoThrow and the OP_POST_NOTIFICATION constant by reflection, reads
            // the op value from the static field, and compares the call's result with
            // MODE_ALLOWED.
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Throwable e) {
        }

        // reflect fail, return true
        return true;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isForegroundRunning() {
        return foregroundRunning;
    }

    /**
     * One-shot connection: once connected it starts the service (as a foreground service on O and
     * later), calls restartForeground, then unbinds, so the service stays alive as a started
     * service rather than a bound one.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                ForegroundService service = ((ForegroundService.ServiceBinder) binder).getService();
                Intent foregroundService = new Intent(getActivity(), ForegroundService.class);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(foregroundService);
                }

                // restartForeground makes the bound instance call startForeground, which the
                // platform requires after startForegroundService.
                service.restartForeground();
            } catch (Throwable e) {
                NotificationLogger.log("startForeground failed: " + e.getMessage());
            }
            // The unbind also runs when the start failed, so the connection is never left held.
            getActivity().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            NotificationLogger.log("onServiceDisconnected");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            NotificationLogger.log("onBindingDied");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            NotificationLogger.log("onNullBinding");
        }
    };

    /**
     * On O and later this binds with BIND_AUTO_CREATE and leaves the start to serviceConnection;
     * if bindService throws, it falls back to startForegroundService. Below O it uses a plain
     * startService.
     */
    public void bindForegroundService() {
        Intent foregroundService = new Intent(getActivity(), ForegroundService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                getActivity().bindService(foregroundService, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable e) {
                NotificationLogger.log("bindService failed: " + e.getMessage());

                try {
                    getActivity().startForegroundService(foregroundService);
                } catch (Throwable e1) {
                    NotificationLogger.log("startService failed: " + e1.getMessage());
                }
            }
        } else {
            try {
                getActivity().startService(foregroundService);
            } catch (Throwable throwable) {
                NotificationLogger.log("startService failed: " + throwable.getMessage());
            }
        }
    }

    /**
     * Unregisters the callbacks and detaches OnePixelManager only if registered, then always
     * closes the notification and the service.
     */
    public void unregisterKeepAlive() {
        if (registered) {
            registered = false;
            getActivity().getApplication().unregisterActivityLifecycleCallbacks(KeepAliveManager.this);
            OnePixelManager.getInstance().detach(getActivity());

        }
        closeForegroundNotification();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only activities that ActivityLocator recognises as game activities toggle the service,
        // so other activities of the app never start or close it.
        if (ActivityLocator.isGameActivity(activity)) {
            inBackground = true;
            NotificationLogger.log("onActivityStopped " + activity);
            startForegroundIfAllowed();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (ActivityLocator.isGameActivity(activity)) {
            inBackground = false;
            NotificationLogger.log("onActivityStarted " + activity);
            closeForegroundNotification();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (ActivityLocator.isGameActivity(activity)) {
            NotificationLogger.log("onActivityResumed " + activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (ActivityLocator.isGameActivity(activity)) {
            NotificationLogger.log("onActivityPaused " + activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity,
                                  Bundle bundle) {
        // Cleared on create and set on pre-destroy or destroy; isActivityDestroyed combines it
        // with the activity's own state.
        if (ActivityLocator.isGameActivity(activity)) {
            activityDestroyed = false;
            NotificationLogger.log("onActivityCreated " + activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (ActivityLocator.isGameActivity(activity)) {
            NotificationLogger.log("onActivityDestroyed " + activity);
            activityDestroyed = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle bundle) {
        if (ActivityLocator.isGameActivity(activity)) {
            NotificationLogger.log("onActivitySaveInstanceState " + activity);
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        // The post-started and post-stopped callbacks repeat the started and stopped handling. The
        // flag checks make the second call of each pair a no-op, apart from logging and the
        // notification cancel.
        if (ActivityLocator.isGameActivity(activity)) {
            inBackground = false;
            NotificationLogger.log("onActivityPostStarted " + activity);
            closeForegroundNotification();
        }
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        if (ActivityLocator.isGameActivity(activity)) {
            inBackground = true;
            NotificationLogger.log("onActivityPostStopped " + activity);
            startForegroundIfAllowed();
        }
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        if (ActivityLocator.isGameActivity(activity)) {
            NotificationLogger.log("onActivityPreDestroyed " + activity);
            activityDestroyed = true;
        }
    }
}
