/*
 * Keeps the last login record as a string under the key "shenmologininfo" through Sputils, with
 * "no" as the marker for no saved login. Login_dialogV2.start reads the record to decide on a
 * token login, and logout paths overwrite it. isShenmo reads the "isshenmo" game flag that turns
 * this token path on.
 */
package com.dalmeza.sdk.login2;

import android.app.Activity;

import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Sputils;

public class ShenMoLoginUserUtils {
	public static void saveLoginInfo(final Activity mActivity, String info) {
		Sputils.putSPstring("shenmologininfo", info, mActivity);
	}

	public static String getLoginInfo(Activity mActivity) {
		// Returns "no" both when nothing was ever saved and after Loginout, so callers test a
		// single value.
		return Sputils.getSPstring("shenmologininfo", "no", mActivity);
	}

	public static void Loginout(Activity mActivity) {
		// Overwrites the record with the "no" marker instead of removing the key.
		Sputils.putSPstring("shenmologininfo", "no", mActivity);
	}

	/***
	 * 判斷是否開啓了神魔
	 */
	public static Boolean isShenmo(Activity mActivity) {
		// Only the exact value "yes" enables the flag.
		if (DeviceUtil.getGameInfoNeed(mActivity, "isshenmo").equals("yes")) {
			return true;
		}
		return false;
	}
}
