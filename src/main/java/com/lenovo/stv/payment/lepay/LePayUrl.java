package com.lenovo.stv.payment.lepay;

import com.lanvezo.ott.pay.apppay.utils.CommonUtils;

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
		// GATEWAY already ends in "?", so the parameters follow it directly.
		return GATEWAY + CommonUtils.buildParams(params);
	}
}
