/*
 * Base for dialogs built in code. The constructor stores the activity, creates a MachineFactory,
 * then calls the subclass's createDialog, which must assign dialog. Subclass fields set in their
 * own constructors are not set yet while createDialog runs.
 */
package com.dalmeza.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * 对话框基类：构造时即调用createDialog，子类在super之后就能使用创建好的控件
 */
public abstract class Basedialogview {
	protected Dialog dialog;
	protected Activity mActivity;
	protected Context mContext;
	protected LinearLayout baselin;
	protected MachineFactory machineFactory;
	protected String mLinearLayout = "LinearLayout";

	public Basedialogview(Activity activity) {
		mActivity = activity;
		mContext = activity;
		machineFactory = new MachineFactory();
		createDialog(activity);
	}

	public abstract void createDialog(Activity activity);

	/**
	 * Does nothing if createDialog left dialog null.
	 */
	public void dialogShow() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void dialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
