/*
 * Shows an account-deletion agreement page in a web view inside a borderless, centred dialog, with
 * confirm and cancel buttons reporting to a LogoffacountdialogCallback. createDialog inflates a
 * landscape or portrait layout, finds the buttons and web view by view tag and sizes the window.
 * initlogic then configures that same web view, routes clicked links through an ordered chain of
 * URL checks and loads the agreement URL taken from game info. initlogic reads wb_webview
 * directly, so createDialog must already have stored it. Confirm does not finish the flow itself:
 * it opens a Logoffacounttip_dialog, whose own confirm is forwarded to this dialog's callback.
 */
package com.dalmeza.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalmeza.sdk.login.AssistantActivity;
import com.dalmeza.sdk.main.AgentApp;
import com.dalmeza.sdk.main.DgameSdk;
import com.dalmeza.sdk.smallhelp2.Guamipaytip_dialog_v2;
import com.dalmeza.sdk.update.JFupdateGuaMiUtils;
import com.dalmeza.sdk.utils.Basedialogview;
import com.dalmeza.sdk.utils.ResourceUtil;
import com.dalmeza.sdk.utils.Utilsjf;
import com.dalmeza.sdk.viewbase.JfAdvancedWebView;
import com.dalmeza.sdk.viewbase.JfButton;
import com.dalmeza.sdk.viewbase.JfLinearLayout;
import com.dalmeza.sdk.webview.MyWebViewClient;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.ViewConstants;
import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class Logoffacount_dialog extends Basedialogview {
	protected static final int SHOWCONTENT = 3;
	/**
	 * Static, so every instance shares one slot and the last createDialog call wins; the static
	 * onActivityResult reaches whichever web view was stored last.
	 */
	private static JfAdvancedWebView wb_webview;

	/**
	 * Both button handlers call this without a null check, so it must be set before either button
	 * is pressed; the one-argument constructor leaves it unset.
	 */
	public LogoffacountdialogCallback mLogoffacountdialogCallback;
	private Activity mActivity;
	/**
	 * Only printed to standard error in initlogic; the page content comes from the agreement URL
	 * instead.
	 */
	private String html = "";

	private JfButton jbt_confirm;
	private JfButton jbt_cancel;




	/**
	 * Written by the long-click handler with the pressed image's URL and read by SaveImage on its
	 * background thread.
	 */
	private String imgurl = "";

	public Logoffacount_dialog(Activity activity, LogoffacountdialogCallback callback) {
		super(activity);
		mActivity = activity;
		mLogoffacountdialogCallback = callback;
		initlogic();
	}

	public Logoffacount_dialog(Activity activity) {
		super(activity);
		mActivity = activity;
		initlogic();
	}

	/**
	 * The layouts must carry views tagged confirm, cancel and webview, because they are looked up
	 * by tag rather than by id.
	 */
	@Override
	public void createDialog(Activity activity) {

		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		JfLinearLayout ll_copy = null;

		if (DeviceUtil.isLandscape(activity)) {

			ll_copy = (JfLinearLayout) LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "jflogoffacount_lan"), null);

		} else {

			ll_copy = (JfLinearLayout) LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "jflogoffacount"), null);

		}

		dialog.setContentView(ll_copy);
		ll_copy.setBackgroundColor(Color.TRANSPARENT);

		jbt_confirm = ll_copy.findViewWithTag("confirm");
		jbt_cancel = ll_copy.findViewWithTag("cancel");


		// Confirm opens a second confirmation dialog; only that dialog's confirm reaches
		// logOffDetermine here, with an empty string, while its cancel does nothing and this
		// dialog stays open.
		jbt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Logoffacounttip_dialog mLogoffacounttip_dialog = new Logoffacounttip_dialog(mActivity);
				mLogoffacounttip_dialog.setLintner(new LogoffacountdialogCallback() {
					@Override
					public void logOffDetermine(String callbackdata) {

						mLogoffacountdialogCallback.logOffDetermine("");

					}

					@Override
					public void logOffCancel(String callbackdata) {

					}
				});
				mLogoffacounttip_dialog.dialogShow();


			}
		});
		// Cancel reports an empty string to the callback and then closes this dialog.
		jbt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mLogoffacountdialogCallback.logOffCancel("");
				dialogDismiss();
			}
		});

		wb_webview = ll_copy.findViewWithTag("webview");
		wb_webview.setActivity(activity);
		wb_webview.setBackgroundColor(Color.TRANSPARENT);
		wb_webview.setRadius(0f);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();

		// In landscape the height is capped at the shorter screen side; on a 2400 by 1080 screen
		// the height becomes 1080.
		if (DeviceUtil.isLandscape(activity)) {

			int	x = dm.widthPixels;
			int y = dm.heightPixels;
			lp.height = y > x?x:y;

		} else {

			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		}

		Point outSize = new Point();
		DisplayMetrics screenDisplayMetrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			// From API 30 the real metrics are read, which give the full display size rather than
			// the area left for the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11（API 30）
				display.getRealMetrics(screenDisplayMetrics);
			} else {
				display.getMetrics(screenDisplayMetrics);
			}

			outSize.x = screenDisplayMetrics.widthPixels;
			outSize.y = screenDisplayMetrics.heightPixels;
			// Integer division runs first, so 1082 / 5 = 216 and 216 * 4 = 864, slightly under the
			// exact four fifths of 865.6.
			lp.width = outSize.x / 5 * 4;
		}

		lp.alpha = 1.0f;
		// A dim amount of zero leaves the content behind the dialog undimmed.
		lp.dimAmount = 0.0f;
		lp.y = 0;

		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(true);
		// An empty BitmapDrawable replaces the default window background, so only the transparent
		// layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * The host activity has to forward its results here for them to reach the web view; until a
	 * dialog has been built this does nothing.
	 */
	public static  void onActivityResult(Activity
												 activity, int requestCode, int resultCode, Intent data) {

		if (wb_webview != null) {
			wb_webview.onActivityResult(requestCode, resultCode, data);
		}
	}


	private void initlogic() {
		WebSettings settings = wb_webview.getSettings();

		settings.setSupportZoom(false); // 不支持缩放
		settings.setBuiltInZoomControls(false);
		// 告诉WebView启用JavaScript执行。默认的是false。
		settings.setJavaScriptEnabled(true);
		// With LOAD_NO_CACHE every page load goes to the network, so the agreement is always
		// fetched fresh.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		//这个参数设定 设置加载进来的页面文本的编码方式
		settings.setDefaultTextEncodingName("utf-8");
		wb_webview.setVerticalScrollBarEnabled(false);


		wb_webview.setWebViewClient(new WebViewClient() {

			// SSL errors are handed to MyWebViewClient rather than decided here.
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				MyWebViewClient.onReceivedSslError(view, handler, error,"");
			}

			// Checks run in order and the first match wins, so a URL containing both .apk and
			// OPENURL is treated as a download. Every branch returns true except the changeuser
			// branch without the block flag, which falls through to the default handling.
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {

				System.out.println("Smallhelp url:" + url);

				// Chat links open AssistantActivity with the full URL in the mUrl extra instead of
				// loading in this web view.
				if (url.contains("static/chat")) {
					Intent i = new Intent(mActivity, AssistantActivity.class);
					i.putExtra("mUrl", url);
					mActivity.startActivity(i);

					return true;
				} else if (url.contains("http://promo.partner.example/s/APP")) {

					final String[] split = url.split("/");
					final    String downloadstr = "http://files.partner.example/apk/game/" + split[split.length-1] + ".apk";
					System.err.println(downloadstr);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new JFupdateGuaMiUtils(mActivity).UpdatedialogIsHaveto(downloadstr, "2");
							dialogDismiss();

						}
					});
					return true;
				} else if (url.contains("https://promo.partner.example/s/APP")) {

					final String[] split = url.split("/");
					final    String downloadstr = "https://files.partner.example/apk/game/" + split[split.length-1] + ".apk";
					System.err.println(downloadstr);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new JFupdateGuaMiUtils(mActivity).UpdatedialogIsHaveto(downloadstr, "2");
							dialogDismiss();

						}
					});
					return true;
				} else if (url.contains(".apk")) {

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new JFupdateGuaMiUtils(mActivity).UpdatedialogIsHaveto(url, "2");
							dialogDismiss();

						}
					});

					return true;

				} else if (url.contains("OPENURL")) {


					Intent intent = new Intent();

					intent.setAction("android.intent.action.VIEW");

					intent.setData(Uri.parse(url));

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					mActivity.startActivity(intent);


					return true;

				} else if (url.contains("guamipay")) {

					//如果有一个对比就跳转一下
					if (Utilsjf.checkAppInstalled("com.qianguo.laomigame", mActivity)) {

						//如果开启了调试模式，那么就跳转测试包
						if (DeviceUtil.isDebug(mActivity)) {
							Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage("com.qianguo.laomigame.test");
							if (intent != null) {
								intent.putExtra("guamipackagename", "com.qianguo.laomigame.test");
								mActivity.startActivity(intent);
							}

						} else {
							//如果有老米包名
							Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage("com.qianguo.laomigame");
							intent.putExtra("guamipackagename", "com.qianguo.laomigame");
							mActivity.startActivity(intent);

						}

						return true;

					} else {
						String[] split = url.split("::");
						new Guamipaytip_dialog_v2(mActivity, split[1]).dialogShow();
					}

					return true;
				} else if (url.startsWith("higame://")  ) {

					Log.d("yayalog2", "url:"+ url);
					oPenGameForum(mActivity,url);

					return true;

				} else if(url.startsWith("hiapp://")){
					Log.d("yayalog2", "url:"+ url);
					oPenGameForum(mActivity,url);
					return true;
				} else if (parseScheme(url)){

					try {
						Yayalog.loger("准备跳转kkkkkurl："+url);
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.setComponent(null);
						mActivity.startActivity(intent);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						return true;
					}
				}else if (url.contains("changeuser")){

					if (ViewConstants.nochangeacount){

						Toast.makeText(mActivity,"切换账号，请退出游戏后，重新登陆",Toast.LENGTH_LONG).show();
						return true;

					}else {
						AgentApp.mUser = null;
						Sputils.putSPint("ischanageacount",0, ViewConstants.mMainActivity);
						DgameSdk.loginonLogout();
						ViewConstants.mDialogs.clear();
						dialogDismiss();
					}
				} else {
					// Every remaining URL is loaded in this same web view.
					wb_webview.loadUrl(url);
					return true;
				}


				return super.shouldOverrideUrlLoading(view, url);

			}


			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);

			}
		});
		// Long-pressing an image starts SaveImage; every long press with a hit result returns
		// true, so the web view's default long-press handling never runs.
		wb_webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final WebView.HitTestResult hitTestResult = wb_webview.getHitTestResult();

				// 如果是图片类型或者是带有图片链接的类型

				if (hitTestResult == null) {
					return false;
				}

				int type = hitTestResult.getType();
				if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					// 获取图片的路径
					imgurl = hitTestResult.getExtra();
					// 保存图片
					try {
						new SaveImage().execute();
					} catch (Exception e) {
					}
					return true;
				}

				return true;
			}
		});

		System.err.println("loadData(html : " + html);


		// The agreement page address comes from the LogoffAgreementUrl game info entry.
		String LogoffAgreement = DeviceUtil.getGameInfo(mActivity, "LogoffAgreementUrl");

		wb_webview.loadUrl(LogoffAgreement);

	}

	//使用intent action_view 作用是浏览器等
	public void oPenGameForum(Activity mActivity, String url) {
		try {

			Uri uri = Uri.parse(url);

			Intent intent = new Intent();

			intent.setAction("android.intent.action.VIEW");

			intent.setData(uri);

			//判断是否可以打开
			if (intent.resolveActivity(mActivity.getPackageManager()) != null) {


				mActivity.startActivity(intent);

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	//是否为交给外部应用处理的跳转链接
	public boolean parseScheme(final String mUrl) {
		Yayalog.loger("parseScheme的url：" + mUrl);
		if (mUrl.contains("platformapi/startApp") || mUrl.contains("platformapi/startapp") || mUrl.contains("ayclient")) {
			return true;
		}

		return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && mUrl.contains("platformapi") && mUrl.contains("startapp");
	}


		/**
		 * Downloads imgurl into a Download folder under the app's files directory, asks the media
		 * scanner to index it and shows a toast on the UI thread. The returned message is logged,
		 * and onPostExecute ignores it.
		 */
		private class SaveImage extends AsyncTask<String, Void, String> {


			@Override
			protected String doInBackground(String... params) {
				String path = "";
				try {
					path = mActivity.getFilesDir().toString();

					File file = new File(path + "/Download");
					if (!file.exists()) {
						file.mkdirs();// 创建文件夹
					}

					int lastIndexOf = imgurl.lastIndexOf(".");

					imgurl.substring(lastIndexOf);

					// The file is named by the current time in milliseconds and always gets a .jpg
					// extension, whatever the image type.
					File file2 = new File(path + "/Download/" + new Date().getTime() + ".jpg");

					URL url = new URL(imgurl);
					// 打开连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 此处的urlConnection对象实际上是根据URL的
					// 请求协议(此处是http)生成的URLConnection类
					// 的子类HttpURLConnection,故此处最好将其转化
					// 为HttpURLConnection类型的对象,以便用到
					// HttpURLConnection更多的API.如下:

					conn.setRequestMethod("GET");
					// 设置连接超时为20秒
					conn.setConnectTimeout(20000);
					InputStream inStream = null;
					// 得到输入流
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						inStream = conn.getInputStream();

					}

					// 读取缓冲区
					byte[] buffer = new byte[4096];
					// The body is copied in 4096-byte chunks until read returns -1.
					FileOutputStream fos = new FileOutputStream(file2);

					int count = 0;

					while ((count = inStream.read(buffer)) != -1) {

						fos.write(buffer, 0, count);

					}

					// 关闭文件输出流
					fos.close();
					inStream.close();
					conn.disconnect();

					//保存到相册
					mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(file2)));

					path = "图片已保存至：" + file2.getAbsolutePath();
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mActivity, "图片已经保存到相册",Toast.LENGTH_SHORT).show();
						}
					});

					Yayalog.loger(path);
					return path;

				} catch (Exception e) {
					// Any failure, from a bad URL to a write error, becomes a message with the
					// failure text that is logged and returned; no toast is shown.
					path = "保存失败！" + e.getLocalizedMessage();

				}
				Yayalog.loger(path);
				return path;
			}

			@Override
			protected void onPostExecute(String result) {

			}

		}


}
