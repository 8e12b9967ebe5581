/*
 * Holds the notification texts parsed from a JSON string, and reports whether the system lets the
 * app post notifications. parseNotificationTexts fills a shared static NotificationTexts that
 * LocaleNotification reads both as a gate and for its titles and contents. The expected shape is
 * an object with "progress" (title, percentage, detail), "complete" (title, content) and "fail"
 * (title, content).
 */
package com.wellevia.component.notification.display;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.wellevia.component.notification.model.NotificationTexts;
import com.wellevia.component.notification.model.NotificationTexts.CompleteText;
import com.wellevia.component.notification.model.NotificationTexts.FailText;
import com.wellevia.component.notification.model.NotificationTexts.ProgressText;
import com.wellevia.component.notification.log.NotificationLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationConfig {
    /**
     * Null until the first call with valid JSON. After that, each valid call replaces it.
     */
    private static NotificationTexts notificationTexts;

    public static NotificationTexts getNotificationTexts() {
        return notificationTexts;
    }

    public static void parseNotificationTexts(String notificationTextInfo) {
        NotificationLogger.log("--ForegroundServiceNotification--setNotificationTextInfo:" + notificationTextInfo);
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(notificationTextInfo);
        } catch (JSONException error) {
            NotificationLogger.log("--ForegroundServiceNotification--setNotificationTextInfo error:" + error.getMessage());
            // Invalid JSON returns before the field is touched, keeping any earlier texts.
            return;
        }

        // A fresh object is assigned before any section is read, so valid JSON with no sections
        // still makes getNotificationTexts non-null.
        notificationTexts = new NotificationTexts();

        // Each section is parsed in its own try. Take {"complete":{"title":"a","content":"b"}}:
        // complete is set, while progress and fail each log an error and stay unset.
        try {
            ProgressText progressText = new ProgressText();
            progressText.setTitle(jsonObject.getJSONObject("progress").getString("title"));
            progressText.setPercentage(jsonObject.getJSONObject("progress").getString("percentage"));
            progressText.setDetail(jsonObject.getJSONObject("progress").getString("detail"));

            notificationTexts.setProgressText(progressText);

        } catch (Exception error) {
            NotificationLogger.log("--ForegroundServiceNotification--setNotificationTextInfo error:" + error.getMessage());
        }

        try {
            CompleteText completeText = new CompleteText();
            completeText.setTitle(jsonObject.getJSONObject("complete").getString("title"));
            completeText.setContent(jsonObject.getJSONObject("complete").getString("content"));

            notificationTexts.setCompleteText(completeText);
        } catch (Exception error) {
            NotificationLogger.log("--ForegroundServiceNotification--setNotificationTextInfo error:" + error.getMessage());
        }

        try {
            FailText failText = new FailText();
            failText.setTitle(jsonObject.getJSONObject("fail").getString("title"));
            failText.setContent(jsonObject.getJSONObject("fail").getString("content"));

            notificationTexts.setFailText(failText);
        } catch (Exception error) {
            NotificationLogger.log("--ForegroundServiceNotification--setNotificationTextInfo error:" + error.getMessage());
        }
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // areNotificationsEnabled needs API 24, which is Build.VERSION_CODES.N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return manager.areNotificationsEnabled();
        } else {
            // The system offers no check before API 24
            return true;
        }
    }
}
