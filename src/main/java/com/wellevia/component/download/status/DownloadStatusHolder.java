/*
 * Asks ActivityLocator for the game activity on every call and takes its application context,
 * giving null when no activity is reported.
 */
package com.wellevia.component.download.status;

import android.app.Activity;
import android.content.Context;

import com.wellevia.keepalive.ActivityLocator;

public class DownloadStatusHolder {

    public static Activity getActivity() {
        return ActivityLocator.getGameActivity();
    }

    public static Context getContext() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getApplicationContext();
    }
}
