/*
 * Persists one boolean flag for a denied notification permission in a private SharedPreferences
 * file. The file is reached through the context that DownloadStatusHolder holds, so that context
 * must be set before any call.
 */
package com.wellevia.component.notification.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellevia.component.download.status.DownloadStatusHolder;

/**
 * Remembers that the user denied the notification permission.
 */
public class NotificationPermissionStore {

    private static final String PREFS_NAME = "wellevia_notification";
    private static final String KEY_DENIED = "notification_permission_denied";

    private static SharedPreferences getPrefs() {
        return DownloadStatusHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isDenied() {
        // Returns false until setDenied has stored a value.
        return getPrefs().getBoolean(KEY_DENIED, false);
    }

    public static void setDenied(boolean denied) {
        // apply writes to disk later, but isDenied sees the new value at once through the
        // in-memory preferences.
        getPrefs().edit().putBoolean(KEY_DENIED, denied).apply();
    }
}
