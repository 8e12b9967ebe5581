/*
 * Stores the MIIT error code and the three ids as strings, one key each, in a private preferences
 * file. Each setter overwrites only its own key and writes asynchronously through apply.
 */
package com.wellevia.framework.base.utils;

import android.content.Context;

/**
 * Keeps the MIIT results in the SharedPreferences file "wellevia_cache".
 */
public class CacheUtils {

    private static final String PREFS_NAME = "wellevia_cache";
    private static final String KEY_CORE_MIIT_ERROR_CODE = "core_miit_error_code";
    private static final String KEY_MIIT_OAID = "miit_oaid";
    private static final String KEY_MIIT_VAID = "miit_vaid";
    private static final String KEY_MIIT_AAID = "miit_aaid";

    /**
     * The file is opened on every call. A null value makes SharedPreferences remove the key
     * instead of storing a value.
     */
    private static void put(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Stores the code reported by the MIIT SDK, where AdConstants.MIIT_SUPPORT_CODE marks the
     * supported case.
     */
    public static void setCoreMiitErrorCode(Context context, String code) {
        put(context, KEY_CORE_MIIT_ERROR_CODE, code);
    }

    public static void setMiitOAID(Context context, String oaid) {
        put(context, KEY_MIIT_OAID, oaid);
    }

    public static void setMiitVAID(Context context, String vaid) {
        put(context, KEY_MIIT_VAID, vaid);
    }

    public static void setMiitAAID(Context context, String aaid) {
        put(context, KEY_MIIT_AAID, aaid);
    }
}
