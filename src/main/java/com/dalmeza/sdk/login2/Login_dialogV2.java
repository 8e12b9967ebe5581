/*
 * Shows the login screen as a transparent dialog that holds a WebView, and turns the page's login
 * result into the SDK's current user. createDialog builds the layout and calls start. start either
 * checks a saved uid/token record with the server (getTokenlogin) or probes the network
 * (getNetStatus). Each path ends in initlogic, which loads the page and exposes LoginJsApi as
 * "GameApi", or in a direct login. Every successful login sets AgentApp.mUser, saves the name and
 * password through UserSpDao, shows a success dialog and dismisses this one. The dismiss listener
 * then reports a cancel to DgameSdk only when no user was set.
 */
package com.dalmeza.sdk.login2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.jxutils.HttpUtils;
import com.lidroid.jxutils.exception.HttpException;
import com.lidroid.jxutils.http.Jxutilsinit;
import com.lidroid.jxutils.http.RequestParams;
import com.lidroid.jxutils.http.ResponseInfo;
import com.lidroid.jxutils.http.callback.RequestCallBack;
import com.lidroid.jxutils.http.client.HttpRequest.HttpMethod;
import com.dalmeza.sdk.bean.User;
import com.dalmeza.sdk.db.UserSpDao;
import com.dalmeza.sdk.login.Login_success_dialog;
import com.dalmeza.sdk.main.AgentApp;
import com.dalmeza.sdk.main.DgameSdk;
import com.dalmeza.sdk.utils.Basedialogview;
import com.dalmeza.sdk.utils.MybitmapUtils;
import com.dalmeza.sdk.webview.AdvancedWebView;
import com.dalmeza.sdk.webview.AndroidBug5497Workaround;
import com.dalmeza.sdk.webview.AndroidBug5497Workaround.OnKeyboardListener;
import com.dalmeza.sdk.webview.WebViewBaseApi;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.ViewConstants;
import com.dalmeza.utils.Yayalog;

import java.math.BigInteger;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_dialogV2 extends Basedialogview {
	/**
	 * Filled by initDBData from the first saved username and its stored password.
	 */
	private String mSelectUser;
	private String mPassword;
	private ArrayList<String> mNames;
	public boolean etpasswordistext = false;
	/**
	 * The no-network alert built in getNetStatus; its own buttons dismiss it through this field.
	 */
	private AlertDialog jingaodialog;
	private android.app.AlertDialog.Builder builder;
	private AdvancedWebView wv_mLoginview;
	/**
	 * Set in createDialog from the 2.88 scale factor.
	 */
	int width;
	int height;

	public Login_dialogV2(Activity activity) {
		super(activity);
	}

	@Override
	public void createDialog(Activity activity) {
		// Base size 338 x 296 scaled by 2.88 and truncated: width (int)973.44 = 973, height
		// (int)852.48 = 852.
		Double over = 2.88;
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		height = (int) (296*over);
		width = (int) (338 * over);
		Yayalog.loger("override :" + over + " width" + width + " height" + height);
		baselin = new LinearLayout(activity);
		machineFactory.MachineView(baselin, width, height, mLinearLayout);
		baselin.setOrientation(LinearLayout.VERTICAL);
		baselin.setBackgroundColor(Color.TRANSPARENT);
		baselin.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout rel_bred= new RelativeLayout(activity);
		// The inner container and the WebView are 20 wider than baselin, so 993 against 973 with
		// the numbers above.
		machineFactory.MachineView(rel_bred, (width+20), height, mLinearLayout);
		rel_bred.setBackgroundColor(Color.TRANSPARENT);
		wv_mLoginview = new AdvancedWebView(mContext);
		wv_mLoginview.setHorizontalScrollBarEnabled(false);
		machineFactory.MachineView(
				wv_mLoginview, (width+20), height, mLinearLayout);
		wv_mLoginview.setBackgroundColor(Color.TRANSPARENT);

		rel_bred.addView(wv_mLoginview);
		wv_mLoginview.setRadius(0);
		baselin.addView(rel_bred);

		dialog.setContentView(baselin);
		// 获取Dialog的窗口
		Window window = dialog.getWindow();
		// 设置Dialog的大小、位置等属性
		WindowManager.LayoutParams attributes = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		attributes.alpha = 1.0f;
		// Dims whatever lies behind the dialog by half, while the dialog itself stays fully
		// opaque.
		attributes.dimAmount = 0.5f;

		window.setAttributes(attributes);
		// 是否可按除返回键外按取消
		if (DeviceUtil.isDebug(activity)) {
			dialog.setCanceledOnTouchOutside(true);
		} else {
			dialog.setCanceledOnTouchOutside(false);
		}
		// A BitmapDrawable with no bitmap makes the window background transparent, so only the web
		// page is visible.
		dialog.getWindow().setBackgroundDrawable((new BitmapDrawable()));
		// Only starts the asynchronous checks; the page is loaded later, from an HTTP callback.
		start();
	}

	@Override
	public void dialogShow() {
		super.dialogShow();
	}

	private void start() {
		// The token path runs only when the "isshenmo" game flag is "yes" and a record other than
		// the "no" marker is saved; otherwise the network probe runs.
		if (ShenMoLoginUserUtils.isShenmo(mActivity)) {
			String loginInfo = ShenMoLoginUserUtils.getLoginInfo(mActivity);
			if (loginInfo.equals("no")) {
				getNetStatus(mActivity);
			} else {
				// getTokenlogin throws JSONException while parsing loginInfo, before any request
				// is sent; it is only printed here.
				try {
					getTokenlogin(mActivity, loginInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			getNetStatus(mActivity);
		}
	}

	/***
	 * 初始化登陆的网页
	 */
	private void initlogic() {
		// Installed here, so it is in place only after a network or token check has reached
		// initlogic.
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				Log.d("AndroidBug5497WorkaroundRelease", " setOnDismissListener");
				// Releases the keyboard workaround that assistActivity below installs under the
				// same flag.
				if(DeviceUtil.getGameInfoNeed(mActivity, "isUseAndroidBug5497Workaround").equals("yes")){
					Log.d("yayalog", "isUseAndroidBug5497Workaround = yes");
					AndroidBug5497Workaround.AndroidBug5497WorkaroundRelease(mActivity);
				}else{
					Log.d("yayalog", "isUseAndroidBug5497Workaround = no");	
				}
				// Both success paths set AgentApp.mUser before dismissing, so a completed login is
				// never reported as a cancel. A cancel is also skipped while TEMPLOGIN_HO is set
				// and on debug builds.
				if (AgentApp.mUser == null)
				{
					System.out.print("setOnDismissListener");
					if(ViewConstants.TEMPLOGIN_HO!=null){
					}else{
						if (!DeviceUtil.isDebug(mActivity)) {
							System.out.print("seOnDisissListener onCancel");
							DgameSdk.loginonCancel();
						}
					}
				}
			}
		});

		// 加载已保存的用户名
		mNames = new ArrayList<String>();
		initDBData();

		// The page calls the @JavascriptInterface methods below as GameApi.<method>.
		final LoginJsApi mLoginJsApi =  new LoginJsApi(mActivity, wv_mLoginview, dialog);

		wv_mLoginview.getSettings().setJavaScriptEnabled(true);
		wv_mLoginview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		wv_mLoginview.addJavascriptInterface(mLoginJsApi, "GameApi");
		String url;
		// The "isshenmo" flag picks the login page; both URLs carry appid, imei and oaid as query
		// parameters.
		if(DeviceUtil.getGameInfoNeed(mActivity, "isshenmo").equals("yes")){
			url = ViewConstants.shenmologin_v2 + "?appid="
					+ DeviceUtil.getAppid(mActivity) + "&imei=" + Jxutilsinit.imei +"&oaid="+Jxutilsinit.oaid;
			Yayalog.loger("url V2 :" + url);
		}else {
			url = ViewConstants.login_v2 + "?appid="
					+ DeviceUtil.getAppid(mActivity) + "&imei=" + Jxutilsinit.imei + "&oaid="+Jxutilsinit.oaid;
		}
		Yayalog.loger("登陆加载的url:" + url);
		wv_mLoginview.loadUrl(url);
		// Consumes only KEYCODE_UNKNOWN; every other key, back included, goes on to the WebView
		// and the dialog.
		wv_mLoginview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Yayalog.loger("点击了：0");
				if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
					Yayalog.loger("");
					return true;
				}
				return false;
			}
		});
		// When the flag is "yes", a keyboard closing calls webviewDown, which asks the page to run
		// its handler_resize function.
		if(DeviceUtil.getGameInfoNeed(mActivity, "isUseAndroidBug5497Workaround").equals("yes")){
			Log.d("yayalog", "isUseAndroidBug5497Workaround2 = yes");	
			AndroidBug5497Workaround.assistActivity(mActivity, new OnKeyboardListener() {
				
				@Override
				public void onKeyboarddown() {
					mLoginJsApi.webviewDown();
					Yayalog.loger("keyboard probably onKeyboarddown");
				}
				
				@Override
				public void onKeyboardup(int keyboardHeight) {
					Yayalog.loger("keyboard probably onKeyboardup");
				}
			});
		}else{
			Log.d("yayalog", "isUseAndroidBug5497Workaround2 = no");	
		}
		if (DeviceUtil.isDebug(mActivity)) {
			wv_mLoginview.loadUrl(url);
		} else {
			wv_mLoginview.loadUrl(url);
		}
	}

	/**
	 * 用List接收数据库中的
	 */
	private void initDBData() {
		// Empties the old list, then replaces it with a new list from UserSpDao.
		if (mNames != null && mNames.size() > 0) {
			mNames.clear();
		}
		mNames = UserSpDao.getInstance(mActivity).getUsersUserName();
		// Only a non-empty list selects a user, so with no saved accounts mSelectUser and
		// mPassword keep their previous values.
		if (mNames != null && mNames.size() > 0) {
			mSelectUser = mNames.get(0); // 查询人数大于0时才初始化mSelectUser和mPassword
			mPassword = UserSpDao.getInstance(mActivity).getPassword(mSelectUser);
		}
	}

	/**
	 * Uses a GET to baseurl purely as a connectivity test; the response body is ignored.
	 */
	public void getNetStatus(final Activity mactvity) {
		HttpUtils httpUtils = new HttpUtils();
		Yayalog.loger("测试网络状态");
		httpUtils.send(HttpMethod.GET, ViewConstants.baseurl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Yayalog.loger("无网络状态");
				// The confirm button runs start again, which repeats the whole choice, token path
				// included. The cancel button ends login with DgameSdk.loginonCancel.
				builder = new AlertDialog.Builder(mactvity)
						.setTitle("温馨提示").setMessage("亲，请检查当前网络连接是否正常。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								start();
								jingaodialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								jingaodialog.dismiss();
								DgameSdk.loginonCancel();
							}
						});
				jingaodialog = builder.create();
				jingaodialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Yayalog.loger("有网络状态");
				// Reaching the server is enough to load the login page.
				initlogic();
			}
		});
	}

	/**
	 * Sends app_id, uid and token from the saved record. Missing keys become empty strings through
	 * optString.
	 */
	public void getTokenlogin(final Activity mactvity, final String loginInfo) throws JSONException {
		HttpUtils httpUtils = new HttpUtils();
		JSONObject body = new JSONObject(loginInfo);
		String uid = body.optString("uid");
		String token = body.optString("token");
		RequestParams params = new RequestParams();
		params.addBodyParameter("app_id", DeviceUtil.getAppid(mActivity));
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		httpUtils.send(HttpMethod.POST, ViewConstants.loginuserinfourl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure keeps the saved record, so the next start tries the token
				// again.
				Toast.makeText(mActivity, "登录信息过期，请重新登录", Toast.LENGTH_SHORT).show();
				initlogic();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject body = new JSONObject(responseInfo.result);
					int check = body.getInt("err_code");
					// err_code 0 logs in with the saved record itself, not with the response body.
					if (check == 0) {
						loginsSuccessByinfo(loginInfo);
						// 验证成功，保存用户信息
					} else {
						// A rejected token clears the saved record, so the next start goes
						// straight to the page.
						ShenMoLoginUserUtils.Loginout(mactvity);
						Toast.makeText(mActivity, "登录信息过期，请重新登录", Toast.LENGTH_SHORT).show();
						initlogic();
					}
				} catch (Exception e) {
					// A body that is not JSON, or has no err_code, falls back to the page without
					// clearing the record.
					initlogic();
				}
				Yayalog.loger("神魔验证token：" + responseInfo.result);
			}
		});
	}

	/**
	 * Expects the same JSON the page passes to LoginJsApi.loginSuccess. Any parse error, such as
	 * an empty or non-numeric uid in new BigInteger, ends in DgameSdk.loginonCancel.
	 */
	public void loginsSuccessByinfo(String info) {

		try {
			JSONObject result = new JSONObject(info);

			User user = new User();
			user.setUserName(result.optString("username"));
			user.setToken(result.optString("token"));
			user.setPassword(result.optString("password"));
			user.setUid(new BigInteger(result.optString("uid")));

			String birthday = result.optString("birthday");
			// rg defaults to "0". Only rg 1 shows the registration toast, and the parsed value
			// stays in the static ViewConstants.logintype.
			String rg = result.optString("rg", "0");
			// Logged before the assignment below, so it shows the previous login's type.
			Yayalog.loger("當前登錄的類型 ：" + ViewConstants.logintype);
			Yayalog.loger("當前登錄loginsSuccessByinfo ：" + result.optString("uid"));
			ViewConstants.logintype = Integer.parseInt(rg);

			if ((ViewConstants.logintype) == 1) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, "注册成功，进入游戏...", Toast.LENGTH_SHORT).show();
					}
				});
			}
			user.setBirthday(birthday);
			// An empty birthday marks the user as not real-name verified. relname_valid is only
			// ever set to true here, never back to false.
			if (TextUtils.isEmpty(birthday)) {
				user.setIsrealname(false);
				Yayalog.loger("未实名");
			} else {
				user.setIsrealname(true);
				ViewConstants.relname_valid = true;
				Yayalog.loger("已经实名");
			}
			AgentApp.mUser = user;
			// Saves the name and password before both are blanked on the shared user object.
			UserSpDao.getInstance(mActivity).writeUser(AgentApp.mUser.userName, AgentApp.mUser.password);
			// 清除掉密码和secret的值
			AgentApp.mUser.password = "";
			AgentApp.mUser.secret= "";
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(DeviceUtil.isV2(mActivity)){
						new Login_success_dialogV2(mActivity).dialogShow();
					}else{
						new Login_success_dialog(mActivity).dialogShow();
					}
				}
			});
			// Triggers the dismiss listener, which now finds AgentApp.mUser set.
			dialogDismiss();
		} catch (Exception e) {
			DgameSdk.loginonCancel();
		}
	}

	/**
	 * Methods called by page script run off the UI thread, which is why toasts and dialogs are
	 * posted with runOnUiThread.
	 */
	class LoginJsApi extends WebViewBaseApi {
		private Dialog mLoginJsApiDialog;

		public LoginJsApi(Activity mActivity, WebView mWebView, Dialog mdialog) {
			super(mActivity, mWebView);
			this.mActivity = mActivity;
			this.mLoginJsApiDialog = mdialog;
		}

		@JavascriptInterface
		public void loginSuccess(final String info) {
			// The raw record is saved before parsing, so the next start will try a token login
			// even if parsing below fails.
			ShenMoLoginUserUtils.saveLoginInfo(mActivity, info);
			Yayalog.loger(" LoginJsApi loginSuccess");
			try {
				// Same steps as loginsSuccessByinfo, but closes the dialog through the reference
				// passed to the constructor.
				JSONObject result = new JSONObject(info);

				User user = new User();
				user.setUserName(result.optString("username"));
				user.setToken(result.optString("token"));
				user.setPassword(result.optString("password"));
				user.setUid(new BigInteger(result.optString("uid")));

				String birthday = result.optString("birthday");
				String rg = result.optString("rg", "0");
				Yayalog.loger("當前登錄的類型 ：" + ViewConstants.logintype);
				ViewConstants.logintype = Integer.parseInt(rg);
				if ((ViewConstants.logintype) == 1) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, "注册成功，进入游戏...", Toast.LENGTH_SHORT).show();
						}
					});
				}
				user.setBirthday(birthday);
				if (TextUtils.isEmpty(birthday)) {
					user.setIsrealname(false);
					Yayalog.loger("未实名");
				} else {
					user.setIsrealname(true);
					ViewConstants.relname_valid = true;
					Yayalog.loger("已经实名");
				}
				AgentApp.mUser = user;
				UserSpDao.getInstance(mActivity).writeUser(AgentApp.mUser.userName, AgentApp.mUser.password);
				// 清除掉密码
				AgentApp.mUser.password = "";
				AgentApp.mUser.secret= "";
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(DeviceUtil.isV2(mActivity)){
							new Login_success_dialogV2(mActivity).dialogShow();
						}else{
							new Login_success_dialog(mActivity).dialogShow();
						}
					}
				});
				mLoginJsApiDialog.dismiss();
			} catch (Exception e) {
				DgameSdk.loginonCancel();
			}
		}

		@JavascriptInterface
		public void saveNewQuickStartUser(String loginfo, String password) {
			MybitmapUtils.savePasswordtoBitmap(password, loginfo, mActivity);
		}

		@JavascriptInterface
		public String getUsers() {
			mNames = UserSpDao.getInstance(mActivity).getUsersUserName();
			JSONArray result = new JSONArray();

			if (mNames.size() > 0) {
				for (int i = 0; i < mNames.size(); i++) {
					result.put(mNames.get(i));
				}
			}
			Yayalog.loger("getUsers : LoginJsApi" + result.toString());
			return result.toString();
		}

		@JavascriptInterface
		public void webviewUp(String value) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			Yayalog.loger("选择图片时候取消："+"domScrollIntoViewIfNeeded()");
		}
		@JavascriptInterface
		public void webviewDown() {
			Yayalog.loger("webviewDown handler_resize："  );
			mWebView.evaluateJavascript("javascript:handler_resize()",
					new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String result) {
						}
					});
		}

		@JavascriptInterface
		public String getPassWordByUser(String userInfo) {
			return UserSpDao.getInstance(mActivity).getPassword(userInfo);
		}

		@JavascriptInterface
		public void deleUser(String userInfo) {
			UserSpDao.getInstance(mActivity).removeUser(userInfo);
		}
	}
}
