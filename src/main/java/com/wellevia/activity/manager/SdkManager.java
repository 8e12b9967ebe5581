/*
 * Singleton whose getContext keeps nothing and asks DownloadStatusHolder on every call, so it
 * follows whichever game activity ActivityLocator reports.
 */
package com.wellevia.activity.manager;

import android.content.Context;

import com.wellevia.component.download.status.DownloadStatusHolder;

public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Application context of the game activity, or null when there is none yet.
     */
    public Context getContext() {
        return DownloadStatusHolder.getContext();
    }
}
