/*
 * Debug logging gated by canlog, which is off by default; the one-argument form uses the tag
 * "yayalog".
 */
package com.dalmeza.utils;

import android.util.Log;

public class Yayalog {
	// 只有打开时才输出日志
	public static boolean canlog = false;

	public static void loger(String msg) {
		loger("yayalog", msg);
	}

	public static void loger(String tag, String msg) {
		if (canlog) {
			Log.d(tag, msg);
		}
	}
}
