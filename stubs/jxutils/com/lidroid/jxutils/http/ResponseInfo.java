// Stand-in for the com.lidroid.jxutils HTTP library, written from its callers.
package com.lidroid.jxutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
