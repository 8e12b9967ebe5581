/*
 * Gives the app a stable per-install identifier, generated once and then read back from private
 * preferences.
 */
package com.wellevia.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

    private static final String PREFS_NAME = "wellevia_device";
    private static final String KEY_UUID = "device_uuid";

    /**
     * A random id (32 hex characters) made on first use and kept in SharedPreferences.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        // The method is synchronized, so two first calls cannot each generate and store a
        // different id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
