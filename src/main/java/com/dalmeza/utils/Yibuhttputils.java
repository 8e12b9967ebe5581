/*
 * Async HTTP wrapper. Subclasses implement sucee and faile, and runHttp sends a GET or a form POST
 * through HttpUtils, sending the result to one of them. requestCode reaches only faile.
 */
package com.dalmeza.utils;

import com.lidroid.jxutils.HttpUtils;
import com.lidroid.jxutils.exception.HttpException;
import com.lidroid.jxutils.http.RequestParams;
import com.lidroid.jxutils.http.ResponseInfo;
import com.lidroid.jxutils.http.callback.RequestCallBack;
import com.lidroid.jxutils.http.client.HttpRequest.HttpMethod;

/**
 * 异步请求：交给 HttpUtils 在子线程执行，结果在主线程回调 sucee / faile。
 */
public abstract class Yibuhttputils {
	public static final String GETMETHOD = "GET";

	public abstract void sucee(String body);

	public abstract void faile(String msg, String requestCode);

	/**
	 * @param params POST 时的参数 "a=b&c=d"，GET 时不用
	 */
	public void runHttp(String url, String params, String method, final String requestCode) {
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				sucee(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				faile(msg, requestCode);
			}
		};
		HttpUtils httpUtils = new HttpUtils();
		// Only the exact "GET" is sent as GET, and it returns before params is read; any other
		// method is sent as POST.
		if (GETMETHOD.equals(method)) {
			httpUtils.send(HttpMethod.GET, url, callBack);
			return;
		}
		RequestParams requestParams = new RequestParams();
		// Splits "a=b&c=d" into body fields. Empty pieces are skipped, and a piece without '='
		// gets an empty value. Only the first '=' splits, so "k=x=y" gives k = "x=y". Values are
		// added as written, with no URL decoding.
		for (String pair : params.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				requestParams.addBodyParameter(pair, "");
			} else {
				requestParams.addBodyParameter(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		httpUtils.send(HttpMethod.POST, url, requestParams, callBack);
	}
}
