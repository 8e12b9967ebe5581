/*
 * Static URLs and shared UI state. Every URL is built from baseurl when the class loads, so the
 * system property must be set before that; changing baseurl later leaves the URLs as they were.
 */
package com.dalmeza.utils;

import java.util.ArrayList;

import android.app.Activity;
import android.app.Dialog;

public class ViewConstants {
	// 服务器地址，可用系统属性 dalmeza.baseurl 替换
	public static String baseurl = System.getProperty("dalmeza.baseurl", "https://api.sdkhost.example/");
	public static String login_v2 = baseurl + "h5/login_v2";
	public static String shenmologin_v2 = baseurl + "h5/shenmologin_v2";
	public static String loginuserinfourl = baseurl + "sdk/userinfo";
	public static String online_v2 = baseurl + "sdk/online_v2";
	// 公告地址，调用处自己加 "/?"
	public static String NOTICEURL = baseurl + "sdk/notice";

	public static boolean nochangeacount;
	public static boolean ISKGAME;
	public static boolean relname_valid;
	public static int logintype;
	/**
	 * Set by DgameSdk.init and used after login to show notices and the anti-addiction startup.
	 */
	public static Activity mMainActivity;
	public static Dialog TEMPLOGIN_HO;
	public static ArrayList<Dialog> mDialogs = new ArrayList<Dialog>();
}
