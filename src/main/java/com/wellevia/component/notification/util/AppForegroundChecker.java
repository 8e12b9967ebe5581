/*
 * Tells whether the current app process runs with foreground importance by scanning
 * ActivityManager's running-process list. One shared instance serves all callers and keeps no
 * state.
 */
package com.wellevia.component.notification.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForegroundChecker {

    private static final AppForegroundChecker INSTANCE = new AppForegroundChecker();

    public static AppForegroundChecker getInstance() {
        return INSTANCE;
    }

    /**
     * True when this app's process is running with foreground importance.
     */
    public boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is reported as background rather than raising an error.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // A process matches on its pid or on a name equal to the package name, and the first
            // match alone decides the result.
            if (info.pid == android.os.Process.myPid() || context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
