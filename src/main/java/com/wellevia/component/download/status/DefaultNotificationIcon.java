/*
 * ApplicationInfo.icon is 0 when the app declares no icon, and that 0 selects the system download
 * icon.
 */
package com.wellevia.component.download.status;

import android.content.Context;

public class DefaultNotificationIcon {

    /**
     * The app's icon, else the system download icon.
     */
    public static int getIconResId(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_sys_download;
    }
}
