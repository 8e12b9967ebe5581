/*
 * Wraps private SharedPreferences. The string calls always use the dalmeza_sp file, while the int
 * calls can name another file. Writes use apply, so they reach memory at once and disk later.
 */
package com.dalmeza.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Sputils {
	// 默认的 SharedPreferences 文件
	private static final String SP_NAME = "dalmeza_sp";

	private static SharedPreferences sp(String file, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void putSPstring(String key, String value, Context context) {
		sp(SP_NAME, context).edit().putString(key, value).apply();
	}

	public static String getSPstring(String key, String defValue, Context context) {
		return sp(SP_NAME, context).getString(key, defValue);
	}

	public static void putSPint(String key, int value, Context context) {
		// Writes to the default file, so reading the value back needs getSPint with that same file
		// name.
		putSPint(key, value, SP_NAME, context);
	}

	public static void putSPint(String key, int value, String file, Context context) {
		sp(file, context).edit().putInt(key, value).apply();
	}

	public static int getSPint(String key, int defValue, String file, Context context) {
		return sp(file, context).getInt(key, defValue);
	}
}
