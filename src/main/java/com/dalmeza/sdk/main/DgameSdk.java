/*
 * Static entry point that keeps the game's callback and main activity and turns login events into
 * game callbacks. init must come first, because loginSucce and loginonLogout use mCallback without
 * a null check.
 */
package com.dalmeza.sdk.main;

import android.app.Activity;

import com.dalmeza.main.YYWMain;
import com.dalmeza.main.YYWUser;
import com.dalmeza.sdk.bean.User;
import com.dalmeza.sdk.notice.JFqudaonoticeUtils;
import com.dalmeza.sdk.utils.AntiAddictionUtils;
import com.dalmeza.utils.ViewConstants;

/**
 * SDK入口：游戏先调用init，登录结果通过DgameSdkCallback通知游戏
 */
public class DgameSdk {
	private static DgameSdkCallback mCallback;

	public static void init(Activity activity, DgameSdkCallback callback) {
		ViewConstants.mMainActivity = activity;
		mCallback = callback;
	}

	/**
	 * Copies uid and token into the YYWMain account before telling the game. After that it starts
	 * the notice request and the anti-addiction startup on the activity saved by init.
	 */
	public static void loginSucce(User user, int type) {
		String uid = user.uid.toString();
		YYWMain.mUser.uid = uid;
		YYWMain.mUser.token = user.token;
		YYWMain.mUser.yywuid = uid;
		YYWMain.mUser.yywtoken = user.token;
		mCallback.onLoginSuccess(user, type);

		// 登录后：当天公告和游戏时长上报
		new JFqudaonoticeUtils().getNotice(ViewConstants.mMainActivity, user.token, uid);
		AntiAddictionUtils.StartUpMessage(ViewConstants.mMainActivity);
	}

	public static void loginonLogout() {
		// The old object is replaced rather than cleared, so a reference the game kept to the
		// previous YYWUser still holds the old values.
		YYWMain.mUser = new YYWUser();
		mCallback.onLogout();
	}

	public static void loginonCancel() {
		// 登录框可在init之前打开（网络检查失败时也会走到这里）
		if (mCallback != null) {
			mCallback.onCancel();
		}
	}
}
