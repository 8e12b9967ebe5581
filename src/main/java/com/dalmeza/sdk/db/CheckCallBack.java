/*
 * Both the order id and the amount arrive as strings.
 */
package com.dalmeza.sdk.db;

/**
 * 查询订单状态，已支付时回调
 */
public interface CheckCallBack {
	void onPaySuccess(String cporderid, String money);
}
