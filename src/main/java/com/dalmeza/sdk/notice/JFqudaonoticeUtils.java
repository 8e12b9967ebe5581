/*
 * Fetches a post-login announcement at most once per calendar day and shows it in a dialog.
 * getNotice first asks isShowNoticeToday, which records the day in shared preferences. It then
 * builds a GET query from the app id, uid, token and version code and sends it asynchronously. The
 * success callback parses the JSON reply and, when err_msg contains "success", stores the data
 * string in the field and opens Announcement_dialog on the UI thread. Failures and exceptions are
 * only logged.
 */
package com.dalmeza.sdk.notice;

import android.app.Activity;

import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.ViewConstants;
import com.dalmeza.utils.Yayalog;
import com.dalmeza.utils.Yibuhttputils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JFqudaonoticeUtils {
	/**
	 * Holds the latest announcement payload; the HTTP callback writes it and the Runnable posted
	 * to the UI thread reads it.
	 */
	String data;

	/**登录后发起公告
	 * @param token 
	 * @param uid 
	 * 
	 */
	public void getNotice(final Activity mActicity, String token, String uid) {
		// 每天只显示一次
		if (!isShowNoticeToday(mActicity)) {
			return;
		}
		Yayalog.loger("获取渠道登陆后公告公告：" + ViewConstants.NOTICEURL);
		try {
			Yibuhttputils yibuhttputils = new Yibuhttputils() {

				@Override
				public void sucee(String str) {
					Yayalog.loger("获取渠道登陆后公告返回：" + str);
					System.out.println("获取渠道登陆后公告返回：" + str);
					JSONObject json = null;
					try {
						json = new JSONObject(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An unparsable reply leaves json null, and optString gives an empty string
					// for a missing err_msg, so in either case no dialog is shown.
					if (json != null && json.optString("err_msg").contains("success")) {
						data = json.optString("data");
						// Dialog views must be created on the UI thread, so the dialog is built
						// inside runOnUiThread rather than directly in the callback.
						mActicity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								new Announcement_dialog(mActicity, data).dialogShow();
							}
						});

					}
				}

				@Override
				public void faile(String str, String requestCode) {
					Yayalog.loger("获取渠道登陆后公告失败：" + str);
				}
			};
			String post = "app_id=" + DeviceUtil.getAppid(mActicity) + "&uid=" + uid + "&token=" + token + "&versioncode="
					+ DeviceUtil.getVersionCode(mActicity);
			// In a debug build, unless the game config sets isplayerdebug to yes, the query is
			// replaced by one with debug=autodebug that carries no token or version code.
			if (DeviceUtil.isDebug(mActicity)) {
				if (!DeviceUtil.getGameInfoNeed(mActicity, "isplayerdebug").equals("yes")) {
					post = "app_id=" + DeviceUtil.getAppid(mActicity) + "&debug=autodebug&uid=" + uid;
				}
			}
			// 日志中不输出token
			String logUrl = ViewConstants.NOTICEURL + "/?" + post.replace("&token=" + token + "&", "&token=***&");
			Yayalog.loger(logUrl);
			System.out.println(logUrl);
			// The request carries the unmasked query, and only the logged copy is masked. The mask
			// matches the token only when an & follows it, which holds in the full query because
			// versioncode comes after it.
			yibuhttputils.runHttp(ViewConstants.NOTICEURL + "/?" + post, "", Yibuhttputils.GETMETHOD, "");
		} catch (Exception e) {
			Yayalog.loger("获取公告发生异常：" + e.toString());
		}

	}

	/**
	 * Returns true at most once per day. The first call ever sets the flag and returns true. Later
	 * calls return true only when the stored day (yyyyMMdd) differs from today's, and they then
	 * store today's value.
	 */
	public static boolean isShowNoticeToday(Activity mActicity) {
		// Locale.US keeps the digits ASCII so parseInt succeeds, and since the value is the
		// yyyyMMdd string as an int, equal values mean the same calendar day.
		int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
		// 0 is also what a missing key returns, so a fresh install takes this branch.
		if (Sputils.getSPint("isshownoticetoday", 0, "isshownoticetoday", mActicity) == 0) {
			Sputils.putSPint("isshownoticetoday", 1, "isshownoticetoday", mActicity);
			Sputils.putSPint("isshownoticetodaytime", today, "isshownoticetoday", mActicity);
			return true;
		}

		Yayalog.loger("locatoday" + Sputils.getSPint("isshownoticetodaytime", 0,
				"isshownoticetoday", mActicity) + "  today:" + today);

		// Only equality is tested, so any stored day other than today, earlier or later, counts as
		// a new day.
		if (Sputils.getSPint("isshownoticetodaytime", 0, "isshownoticetoday", mActicity) == today) {

			return false;

		}
		Sputils.putSPint("isshownoticetodaytime", today, "isshownoticetoday", mActicity);
		return true;
	}
}
