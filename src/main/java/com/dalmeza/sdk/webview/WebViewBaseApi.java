/*
 * Holds the activity and WebView for subclasses' JavaScript bridge methods.
 */
package com.dalmeza.sdk.webview;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 网页JS接口的基类
 */
public class WebViewBaseApi {
	protected Activity mActivity;
	protected WebView mWebView;

	public WebViewBaseApi(Activity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
	}
}
