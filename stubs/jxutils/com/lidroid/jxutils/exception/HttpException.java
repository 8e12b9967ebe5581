// Stand-in for the com.lidroid.jxutils HTTP library, written from its callers.
package com.lidroid.jxutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}
}
