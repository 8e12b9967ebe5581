/*
 * Plain account data, filled by public fields or setters. DgameSdk reads uid and token when a
 * login succeeds.
 */
package com.dalmeza.sdk.bean;

import java.math.BigInteger;

public class User {
	/**
	 * Must be set before DgameSdk.loginSucce, which calls toString on it to build the game-side
	 * string uid.
	 */
	public BigInteger uid;
	public String userName;
	public String password;
	public String token;
	public String secret;
	public String birthday;
	public String age;
	/**
	 * Stays false until setIsrealname is called.
	 */
	public boolean isrealname;

	public User() {
	}

	public User(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void setUid(BigInteger uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setIsrealname(boolean isrealname) {
		this.isrealname = isrealname;
	}
}
