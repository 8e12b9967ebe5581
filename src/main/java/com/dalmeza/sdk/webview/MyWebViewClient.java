/*
 * Static helper for SSL errors: logs only when Yayalog.canlog is on, and cancels the load.
 */
package com.dalmeza.sdk.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.dalmeza.utils.Yayalog;

public class MyWebViewClient {

	/**
	 * 证书错误时不继续加载
	 */
	public static void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, String msg) {
		Yayalog.loger("onReceivedSslError " + msg + " " + error);
		handler.cancel();
	}
}
