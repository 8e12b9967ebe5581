/*
 * Writes framework debug messages to logcat under one fixed tag.
 */
package com.wellevia.framework.base.log;

import android.util.Log;

public class BaseLogUtil {

    private static final String TAG = "WelleviaBase";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
