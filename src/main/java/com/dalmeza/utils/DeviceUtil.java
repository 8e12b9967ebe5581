/*
 * Reads the game settings from assets/gameinfo.properties once and caches them for the process. It
 * answers value and yes/no flag lookups, and also reports the screen orientation and the version
 * code. The first caller's context loads the file. A missing or unreadable file is cached as
 * empty, so later calls never retry.
 */
package com.dalmeza.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public class DeviceUtil {
	// 游戏配置 assets/gameinfo.properties，第一次用到时读入
	private static Properties gameInfo;

	/**
	 * synchronized so that concurrent first calls load the file only once.
	 */
	private static synchronized Properties gameInfo(Context context) {
		if (gameInfo == null) {
			Properties p = new Properties();
			try {
				InputStream in = context.getAssets().open("gameinfo.properties");
				try {
					// Read as UTF-8 through a reader, because Properties.load on a stream assumes
					// ISO-8859-1.
					p.load(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// A partly loaded set is discarded on error, so no half-read values are kept.
				p = new Properties();
			}
			gameInfo = p;
		}
		return gameInfo;
	}

	public static String getGameInfo(Context context, String key) {
		// Gives null for a missing key; getGameInfoNeed gives an empty string instead.
		return gameInfo(context).getProperty(key);
	}

	public static String getGameInfoNeed(Context context, String key) {
		return gameInfo(context).getProperty(key, "");
	}

	public static String getAppid(Context context) {
		return getGameInfo(context, "appid");
	}

	public static boolean isDebug(Context context) {
		// Only the exact lowercase "yes" counts; "Yes" or a missing key gives false.
		return "yes".equals(getGameInfo(context, "isdebug"));
	}

	public static boolean isV2(Context context) {
		return "yes".equals(getGameInfo(context, "isV2"));
	}

	public static String getOrientation(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return "landscape";
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return "portrait";
		}
		// Any orientation that is neither landscape nor portrait gives an empty string, which
		// isLandscape treats as not landscape.
		return "";
	}

	public static boolean isLandscape(Context context) {
		return "landscape".equals(getOrientation(context));
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
