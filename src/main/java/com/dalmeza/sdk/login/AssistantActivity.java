/*
 * Builds a WebView in code as the whole screen, turns on JavaScript and loads the address from the
 * intent.
 */
package com.dalmeza.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示客服等页面，地址由extra "mUrl"传入
 */
public class AssistantActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The address is read once, in onCreate.
		webView.loadUrl(getIntent().getStringExtra("mUrl"));
	}
}
