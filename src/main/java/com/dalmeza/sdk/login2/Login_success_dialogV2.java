/*
 * Shows a short banner at the top of the screen after login, with the user's name and a
 * switch-account button. dialogShow reports the success to DgameSdk, dismisses TEMPLOGIN_HO if it
 * is set, and schedules CLOSE to run 3000 ms later. The handler then dismisses the banner and
 * stores ischanageacount = 1. Pressing the button instead clears the saved record and
 * AgentApp.mUser, stores ischanageacount = 0 and reports a logout.
 */
package com.dalmeza.sdk.login2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeza.sdk.bean.User;
import com.dalmeza.sdk.main.AgentApp;
import com.dalmeza.sdk.main.DgameSdk;
import com.dalmeza.sdk.utils.Basedialogview;
import com.dalmeza.sdk.utils.ResourceUtil;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.ViewConstants;
import com.dalmeza.utils.Yayalog;

public class Login_success_dialogV2 extends Basedialogview {
	/**
	 * What code the handler matches to close the banner.
	 */
	protected static final int CLOSE = 111;
	/**
	 * Static, so it is shared by all instances and is assigned only in initlog.
	 */
	private static User mUser;
	private TextView tv_userid;
	private ImageView bt_change;
	private String mPassword;
	private RelativeLayout inflate;

	public Login_success_dialogV2(final Activity activity) {
		super(activity);
	}

	public Login_success_dialogV2(Activity activity, String mPassword) {
		super(activity);
		this.mPassword = mPassword;
	}

	public void dialogShow() {
		super.dialogShow();
		// Passes whatever the static mUser holds at this point, with 1 as the second argument.
		DgameSdk.loginSucce(mUser,1);
		if(ViewConstants.TEMPLOGIN_HO!=null){
			ViewConstants.TEMPLOGIN_HO.dismiss();
		}
		
		// The thread only posts a delayed message. The close itself runs on the thread whose
		// looper mHandler was bound to when the dialog was constructed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessageDelayed(CLOSE, 3000);
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case CLOSE:
				// Both branches dismiss; ischanageacount is set to 1 only when a dialog was built.
				if (dialog == null) {
					dialogDismiss();
				} else {
					Sputils.putSPint("ischanageacount", 1, ViewConstants.mMainActivity);
					dialogDismiss();				
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void createDialog(Activity activity) {

		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Only "landscape" and "portrait" build any content. For any other value the dialog stays
		// empty, and tv_userid and bt_change stay null.
		String ori = DeviceUtil.getOrientation(mContext);
		if (ori == "") {
		} else {
			/***
			 * 横屏登录成功
			 */
			if ("landscape"
					.equals(ori)) {
				inflate = (RelativeLayout) LayoutInflater.from(activity)
						.inflate(ResourceUtil.getLayoutId(activity, "jfacountloginsuccess"), null);
				dialog.setContentView(inflate);
				// Views are found by tag inside the layout named "jfacountloginsuccess", which
				// ResourceUtil resolves at runtime.
				bt_change = inflate
						.findViewWithTag("im_loginsucechangcount");
				tv_userid = inflate
						.findViewWithTag("tv_loginsuccessusername");
				// 获取Dialog的窗口
				Window window = dialog.getWindow();
				// 设置Dialog的大小、位置等属性
				WindowManager.LayoutParams attributes = window.getAttributes();
				// Landscape uses 0.95 opacity and portrait 0.9. Both pin the banner to the top
				// with no dimming behind it.
				attributes.alpha = 0.95f;
				attributes.dimAmount = 0.0f;
				attributes.y = 0;
				// 此处可以设置dialog显示的位置
				window.setGravity(Gravity.TOP);
				window.setAttributes(attributes);
				// 是否可按除返回键外按取消
				dialog.setCanceledOnTouchOutside(true);
				dialog.getWindow().setBackgroundDrawable(
						(new BitmapDrawable()));
				initlog();
			} else if ("portrait"
					.equals(ori)) {
				inflate = (RelativeLayout) LayoutInflater.from(activity)
						.inflate(ResourceUtil.getLayoutId(activity, "jfacountloginsuccess"), null);
				dialog.setContentView(inflate);
				bt_change = inflate
						.findViewWithTag("im_loginsucechangcount");
				tv_userid = inflate
						.findViewWithTag("tv_loginsuccessusername");
				// 获取Dialog的窗口
				Window window = dialog.getWindow();
				// 设置Dialog的大小、位置等属性
				WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.alpha = 0.9f;
				attributes.dimAmount = 0.0f;
				attributes.y = 0;
				// 此处可以设置dialog显示的位置
				window.setGravity(Gravity.TOP);
				window.setAttributes(attributes);
				// 是否可按除返回键外按取消
				dialog.setCanceledOnTouchOutside(true);
				dialog.getWindow().setBackgroundDrawable(
						(new BitmapDrawable()));
				initlog();
			}
		}
	}

	private void initlog() {
		// With no logged-in user the name field keeps its layout text, but the switch button is
		// still wired.
		mUser = AgentApp.mUser;
		if (mUser != null) {
			Yayalog.loger("userinfo:" + mUser.uid + mUser.userName);
			tv_userid.setText(mUser.userName + " ");
		}
		// 切换账号按钮
		bt_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the saved token record so the next login starts from the page, not from
				// the token check.
				ShenMoLoginUserUtils.Loginout(ViewConstants.mMainActivity);
				AgentApp.mUser = null;

				// 关闭登录成功的界面
				dialogDismiss();
				Sputils.putSPint("ischanageacount", 0, ViewConstants.mMainActivity);
				DgameSdk.loginonLogout();
			}
		});
	}
}
