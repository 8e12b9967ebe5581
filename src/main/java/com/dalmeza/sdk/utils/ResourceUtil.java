/*
 * Finds a layout id by name at run time; getIdentifier returns 0 when no layout matches.
 */
package com.dalmeza.sdk.utils;

import android.content.Context;

public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
