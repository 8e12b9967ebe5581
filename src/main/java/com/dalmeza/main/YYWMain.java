/*
 * Static game-facing account that DgameSdk fills on login and replaces on logout.
 */
package com.dalmeza.main;

public class YYWMain {
	// 登录前也不为null，uid等为空字符串
	public static YYWUser mUser = new YYWUser();
}
