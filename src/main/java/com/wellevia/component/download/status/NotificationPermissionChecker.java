/*
 * Answers from the runtime permission alone. On API 33 and up the result follows
 * checkSelfPermission for the given context; on older devices every call returns true without
 * asking the system.
 */
package com.wellevia.component.download.status;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class NotificationPermissionChecker {

    /**
     * POST_NOTIFICATIONS is a runtime permission from API 33; below it notifications need none.
     */
    public static boolean isPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
}
