/*
 * Sends notification messages to logcat under one shared tag: log writes at debug level and error
 * at error level.
 */
package com.wellevia.component.notification.log;

import android.util.Log;

public class NotificationLogger {

    private static final String TAG = "WelleviaNotification";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
