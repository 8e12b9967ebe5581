/*
 * Reports whether a package is installed by asking PackageManager for its info; only
 * NameNotFoundException maps to false.
 */
package com.dalmeza.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utilsjf {

	/**
	 * 判断应用是否已安装
	 */
	public static boolean checkAppInstalled(String pkgName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
