package com.draralor.network;

import android.content.Intent;

import java.util.Map;

/**
 * What to request: the address, the method (GET unless putExtra("method", "POST")), the headers
 * and the form parameters that make a POST's body.
 */
public class HttpIntent extends Intent {
	private final String url;
	private Map<String, String> params;
	private Map<String, String> headers;

	public HttpIntent(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		String method = getStringExtra("method");
		return method == null ? "GET" : method;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
}
