package com.lenovo.stv.payment.lepay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the pay gateway's QR request address.
 */
public class LePayUrl {
	private static final String GATEWAY = "https://api.tvpay.example/stv-payment/gateway?";

	/**
	 * The gateway address with the parameters url-encoded in UTF-8.
	 */
	public static String buildRequestUrl(Map<String, String> params) {
		StringBuilder url = new StringBuilder(GATEWAY);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (url.charAt(url.length() - 1) != '?') {
				url.append('&');
			}
			url.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return url.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, LePayConfig._input_charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
