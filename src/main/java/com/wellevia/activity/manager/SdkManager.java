package com.wellevia.activity.manager;

import android.app.Activity;
import android.content.Context;

import com.wellevia.keepalive.ActivityLocator;

public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Application context of the game activity, or null when there is none yet.
     */
    public Context getContext() {
        Activity activity = ActivityLocator.getGameActivity();
        return activity == null ? null : activity.getApplicationContext();
    }
}
