/*
 * DgameSdk gives both uid pairs and both token pairs the same values.
 */
package com.dalmeza.main;

/**
 * 游戏方使用的账号信息
 */
public class YYWUser {
	public String uid = "";
	public String token = "";
	public String yywuid = "";
	public String yywtoken = "";
}
