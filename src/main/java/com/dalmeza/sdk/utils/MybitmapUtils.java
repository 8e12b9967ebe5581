/*
 * Works on a new thread. It draws the account line and the password line in black on a white JPEG
 * and saves it under the app's files folder. It then asks the media scanner to index the file and
 * shows a toast on the UI thread. The file name is the current time in milliseconds, so each call
 * writes a new file.
 */
package com.dalmeza.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.Toast;

import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class MybitmapUtils {

	/**
	 * 把快速注册的账号和密码画成图片保存，方便玩家找回
	 */
	public static void savePasswordtoBitmap(final String password, final String loginfo, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "";
				try {
					String line1 = loginfo;
					String line2 = "密码：" + password;

					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(Color.BLACK);
					paint.setTextSize(32);
					int padding = 20;
					int lineHeight = 48;
					// The width fits the longer line plus 20 px on each side, so texts 300 and 180
					// px wide give 340. The height is always 2 × 48 + 40 = 136.
					int width = (int) Math.max(paint.measureText(line1), paint.measureText(line2)) + padding * 2;
					int height = lineHeight * 2 + padding * 2;

					Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					canvas.drawColor(Color.WHITE);
					// Baselines sit 12 px above the bottom of each 48-px line, at y = 56 and y =
					// 104.
					canvas.drawText(line1, padding, padding + lineHeight - 12, paint);
					canvas.drawText(line2, padding, padding + lineHeight * 2 - 12, paint);

					path = activity.getFilesDir().toString();
					File file = new File(path + "/Download");
					// If the folder cannot be made, opening the file throws and the catch records
					// the failure.
					if (!file.exists()) {
						file.mkdirs();// 创建文件夹
					}
					File file2 = new File(path + "/Download/" + new Date().getTime() + ".jpg");
					FileOutputStream fos = new FileOutputStream(file2);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					bitmap.recycle();

					//保存到相册
					activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(file2)));

					// Toasts must be shown from the UI thread, not from this worker.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "账号密码已保存到相册", Toast.LENGTH_SHORT).show();
						}
					});
					path = "账号密码图片已保存至：" + file2.getAbsolutePath();
				} catch (Exception e) {
					path = "保存失败！" + e.getLocalizedMessage();
				}
				// path now holds either the saved location or the error message, and it is logged
				// only when Yayalog.canlog is on.
				Yayalog.loger(path);
			}
		}).start();
	}
}
