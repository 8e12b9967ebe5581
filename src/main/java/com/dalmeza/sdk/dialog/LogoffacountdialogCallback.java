/*
 * Confirm and cancel each hand back a callbackdata string.
 */
package com.dalmeza.sdk.dialog;

/**
 * 注销账号对话框的回调
 */
public interface LogoffacountdialogCallback {
	void logOffDetermine(String callbackdata);

	void logOffCancel(String callbackdata);
}
