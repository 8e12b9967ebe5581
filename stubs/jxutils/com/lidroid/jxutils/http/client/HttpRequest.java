// Stand-in for the com.lidroid.jxutils HTTP library, written from its callers.
package com.lidroid.jxutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
