/*
 * Stand-in for the Lenovo account SDK's HTTP helper (com.lenovo.leos.push): a plain
 * HttpURLConnection GET and form POST; a request that gets no reply returns code -1.
 */
package com.lenovo.leos.push;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PsPushHttpRequest {

	/** The flag of the SDK's helper changes nothing in this plain one. */
	public PsPushHttpRequest(boolean flag) {
	}

	public PsPushHttpReturn executeHttpGet(Context context, String url) {
		return execute(url, null, null);
	}

	public PsPushHttpReturn executeHttpPost(Context context, String url, String data, String contentType) {
		return execute(url, data, contentType);
	}

	public PsPushHttpReturn executeHttpsPost(Context context, String url, String data, String contentType) {
		return execute(url, data, contentType);
	}

	private PsPushHttpReturn execute(String url, String data, String contentType) {
		PsPushHttpReturn ret = new PsPushHttpReturn();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (data != null) {
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			ret.code = conn.getResponseCode();
			InputStream in = ret.code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
				ret.body = body.toString("UTF-8");
			}
		} catch (IOException e) {
			ret.code = -1;
			ret.body = e.toString();
		}
		return ret;
	}
}
