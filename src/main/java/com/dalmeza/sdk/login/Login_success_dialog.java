/*
 * Adds no behaviour and passes the activity straight to Login_success_dialogV2.
 */
package com.dalmeza.sdk.login;

import android.app.Activity;

import com.dalmeza.sdk.login2.Login_success_dialogV2;

/**
 * 非V2的登录成功提示，与V2相同
 */
public class Login_success_dialog extends Login_success_dialogV2 {

	public Login_success_dialog(Activity activity) {
		super(activity);
	}
}
