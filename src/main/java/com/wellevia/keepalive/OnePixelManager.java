/*
 * Coordinates a screen-state receiver with the one-pixel activity. The first ordinary activity to
 * attach registers a single receiver on the application context. Screen off then starts
 * OnePixelActivity in a new task, and screen on finishes it. When OnePixelActivity itself
 * attaches, only a weak reference to it is kept, so finish can close it without holding it in
 * memory. detach unregisters the receiver so a later attach can register again.
 */
package com.wellevia.keepalive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.wellevia.component.notification.log.NotificationLogger;

import java.lang.ref.WeakReference;

/**
 * Shows a one-pixel activity while the screen is off, so the process keeps a visible activity.
 */
public class OnePixelManager {

    private static final OnePixelManager INSTANCE = new OnePixelManager();

    private WeakReference<Activity> onePixelActivity;
    private BroadcastReceiver screenReceiver;

    public static OnePixelManager getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        // The one-pixel activity only records itself as the one to finish and never installs the
        // receiver.
        if (activity instanceof OnePixelActivity) {
            onePixelActivity = new WeakReference<Activity>(activity);
            return;
        }
        // Only one receiver exists at a time, and later attaches do nothing until detach clears
        // it.
        if (screenReceiver != null) {
            return;
        }
        // The application context outlives the attaching activity, so neither the receiver nor the
        // started activity keeps that activity alive.
        final Context appContext = activity.getApplicationContext();
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    NotificationLogger.log("screen off, start OnePixelActivity");
                    Intent start = new Intent(appContext, OnePixelActivity.class);
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(start);
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    NotificationLogger.log("screen on, finish OnePixelActivity");
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        appContext.registerReceiver(screenReceiver, filter);
    }

    public void detach(Activity activity) {
        if (screenReceiver != null) {
            // Unregisters through the application context, the same one used to register, so any
            // activity may be passed here.
            activity.getApplicationContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    public void finish() {
        Activity activity = onePixelActivity == null ? null : onePixelActivity.get();
        // Activities that are already finishing or destroyed are skipped, and the reference is
        // cleared in every case.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
        onePixelActivity = null;
    }
}
