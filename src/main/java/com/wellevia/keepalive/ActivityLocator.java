/*
 * Finds the game engine's current Activity by reading static fields through reflection. It tries
 * the UnityPlayer class first, then two GameActivity class names, and returns null with an error
 * log if none loads. isGameActivity decides from class-name substrings whether an Activity belongs
 * to one of those engines. KeepAliveManager uses both methods to track the game's lifecycle.
 */
package com.wellevia.keepalive;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.wellevia.component.notification.log.NotificationLogger;

import java.lang.reflect.Field;

public class ActivityLocator {

    /**
     * The first class that loads wins; if reading its field fails, null is returned without trying
     * the remaining classes.
     */
    public static Activity getGameActivity() {
        Class<?> clazz = loadClassOrNull("com.unity3d.player.UnityPlayer");
        if (clazz != null) {
            return getCurrentActivityField(clazz);
        } else {
            clazz = loadClassOrNull("com.epicgames.ue4.GameActivity");
            if (clazz != null) {
                return getActivityFromField(clazz);
            } else {
                clazz = loadClassOrNull("com.epicgames.unreal.GameActivity");
                if (clazz != null) {
                    return getActivityFromField(clazz);
                } else {
                    NotificationLogger.error("Failed to GetContext");
                    return null;
                }
            }
        }
    }

    public static boolean isGameActivity(Activity activity) {
        boolean isGame = false;
        if (activity != null) {
            String name = activity.getClass().getName();
            // The substring test is case-sensitive, so com.epicgames.ue4.GameActivity matches
            // through "ue4".
            if (name.contains("Unity") || name.contains("ue4") || name.contains("unreal")) {
                isGame = true;
            }
        }
        return isGame;
    }

    private static Class<?> loadClassOrNull(String className) {
        try {
            // Catching Throwable also covers errors raised while the class initializes, not only a
            // missing class.
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressLint("PrivateApi")
    private static Activity getActivityFromField(Class<?> clazz) {
        try {
            // setAccessible lets a private field be read; the class passed as the receiver is
            // ignored for a static field.
            Field actField = clazz.getDeclaredField("_activity");
            actField.setAccessible(true);
            return (Activity) actField.get(clazz);
        } catch (Throwable e) {
            NotificationLogger.error(e.toString());
            return null;
        }
    }

    @SuppressLint("PrivateApi")
    private static Activity getCurrentActivityField(Class<?> clazz) {
        Activity activity = null;

        try {
            // Unlike getActivityFromField this does not call setAccessible, so it succeeds only if
            // currentActivity is reachable from here; any failure is logged and yields null.
            Field activeField = clazz.getDeclaredField("currentActivity");
            activity = (Activity) activeField.get(clazz);
        } catch (Throwable e) {
            NotificationLogger.error(e.toString());
        }

        return activity;
    }
}
