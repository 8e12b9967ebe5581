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
        if (processes == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        String packageName = context.getPackageName();
        // 先按 pid 找本进程，找不到再按包名（进程名）找
        ActivityManager.RunningAppProcessInfo own = null;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                own = info;
                break;
            }
        }
        if (own == null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (packageName.equals(info.processName)) {
                    own = info;
                    break;
                }
            }
        }
        return own != null
                && own.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
