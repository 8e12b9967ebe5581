// Stand-in for the com.lidroid.jxutils HTTP library, written from its callers.
package com.lidroid.jxutils.http;

public class Jxutilsinit {
	// 设备标识，未设置时为空
	public static String imei = "";
	public static String oaid = "";
}
