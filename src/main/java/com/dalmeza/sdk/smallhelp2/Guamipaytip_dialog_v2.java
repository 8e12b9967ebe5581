/*
 * Asks whether to get the payment app. Download passes mUrl to JFupdateGuaMiUtils with type "2",
 * which gives a prompt that can be cancelled.
 */
package com.dalmeza.sdk.smallhelp2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalmeza.sdk.update.JFupdateGuaMiUtils;
import com.dalmeza.sdk.utils.Basedialogview;

/**
 * 未安装支付应用时提示下载
 */
public class Guamipaytip_dialog_v2 extends Basedialogview {
	// 在构造中赋值，点击时才读取
	private String mUrl;

	public Guamipaytip_dialog_v2(Activity activity, String url) {
		super(activity);
		mUrl = url;
	}

	@Override
	public void createDialog(Activity activity) {
		dialog = new AlertDialog.Builder(activity)
				.setTitle("温馨提示")
				.setMessage("您还没有安装支付应用，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// mUrl is read at click time, because createDialog runs inside super,
						// before the constructor assigns it.
						new JFupdateGuaMiUtils(mActivity).UpdatedialogIsHaveto(mUrl, "2");
					}
				})
				// 按钮点击后对话框自动关闭
				.setNegativeButton("取消", null)
				.create();
	}
}
