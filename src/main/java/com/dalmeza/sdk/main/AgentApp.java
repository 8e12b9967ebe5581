/*
 * Static slot for the SDK-side User, shared by all callers.
 */
package com.dalmeza.sdk.main;

import com.dalmeza.sdk.bean.User;

public class AgentApp {
	// 登录成功前为null
	public static User mUser;
}
