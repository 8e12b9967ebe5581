/*
 * Shows an update prompt on each call. Tapping Download queues the package URL with the system
 * DownloadManager, which keeps a notification visible while it runs and after it completes.
 */
package com.dalmeza.sdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * 提示下载安装包，交给系统DownloadManager下载
 */
public class JFupdateGuaMiUtils {
	private Activity mActivity;

	public JFupdateGuaMiUtils(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param url  安装包地址
	 * @param type "1"为必须下载（不能取消），其他可取消
	 */
	public void UpdatedialogIsHaveto(final String url, String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
				.setTitle("版本更新")
				.setMessage("发现新版本，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uri.parse accepts the string as given, so the url must already be a full
						// download address.
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						request.setTitle("版本更新");
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
						manager.enqueue(request);
					}
				});
		// Type "1" gives a prompt that back and outside touches cannot close, with Download as its
		// only button. Any other value, null included, adds a cancel button.
		if ("1".equals(type)) {
			builder.setCancelable(false);
		} else {
			// 按钮点击后对话框自动关闭
			builder.setNegativeButton("取消", null);
		}
		builder.create().show();
	}
}
