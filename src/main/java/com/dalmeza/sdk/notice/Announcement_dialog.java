/*
 * Shows notice text as rendered HTML in an untitled dialog with a close button.
 */
package com.dalmeza.sdk.notice;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeza.sdk.utils.Basedialogview;

/**
 * 登录后的公告（HTML文本）
 */
public class Announcement_dialog extends Basedialogview {
	// 在createDialog中赋值（父类构造时调用），声明处不能初始化
	private TextView tv_content;

	public Announcement_dialog(Activity activity, String data) {
		super(activity);
		// This runs after super, so tv_content already exists. Html.fromHtml renders the tags
		// instead of showing them.
		tv_content.setText(Html.fromHtml(data));
	}

	@Override
	public void createDialog(Activity activity) {
		// dialog and baselin are base-class fields, so dialogShow and dialogDismiss act on what is
		// built here.
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		baselin = new LinearLayout(activity);
		baselin.setOrientation(LinearLayout.VERTICAL);

		tv_content = new TextView(activity);
		baselin.addView(tv_content);

		Button bt_close = new Button(activity);
		bt_close.setText("关闭");
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only dismisses; nothing else is told that the notice closed.
				dialogDismiss();
			}
		});
		baselin.addView(bt_close);

		dialog.setContentView(baselin);
	}
}
