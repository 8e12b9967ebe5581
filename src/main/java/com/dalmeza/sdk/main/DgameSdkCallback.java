/*
 * Callbacks that hand the game a logged-in User with an int type, a logout, or a cancel.
 */
package com.dalmeza.sdk.main;

import com.dalmeza.sdk.bean.User;

/**
 * 游戏方接收登录结果的回调
 */
public interface DgameSdkCallback {
	void onLoginSuccess(User user, int type);

	void onLogout();

	void onCancel();
}
