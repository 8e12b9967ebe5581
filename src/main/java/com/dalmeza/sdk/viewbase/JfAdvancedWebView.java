/*
 * A WebView that lets pages pick a file. setActivity installs a chrome client that keeps the
 * page's callback and starts the system chooser for a result. The host activity must pass
 * onActivityResult on, so that the callback gets its answer. Only one pending callback is held at
 * a time.
 */
package com.dalmeza.sdk.viewbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalmeza.sdk.webview.AdvancedWebView;

/**
 * 支持网页选择文件的WebView，所在Activity需把onActivityResult转给它
 */
public class JfAdvancedWebView extends AdvancedWebView {
	public static final int FILE_CHOOSER_REQUEST = 10001;

	private Activity mActivity;
	private ValueCallback<Uri[]> mFilePathCallback;

	public JfAdvancedWebView(Context context) {
		super(context);
	}

	public JfAdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
		// This replaces any chrome client set earlier, and file picking is only handled once it
		// has run.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// A new request overwrites a callback that was never answered.
				mFilePathCallback = filePathCallback;
				Intent intent = fileChooserParams.createIntent();
				mActivity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
				// Returning true tells WebView that the chooser is handled here.
				return true;
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILE_CHOOSER_REQUEST && mFilePathCallback != null) {
			// 取消选择时返回null
			Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
			// RESULT_OK with data gives a one-element array. Any other outcome gives null.
			mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
			// Cleared so that a second result with the same request code is ignored.
			mFilePathCallback = null;
		}
	}
}
