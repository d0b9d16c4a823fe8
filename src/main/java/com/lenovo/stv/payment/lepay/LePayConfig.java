package com.lenovo.stv.payment.lepay;

/**
 * Merchant settings sent to the pay gateway with every QR request.
 */
public class LePayConfig {
	// 合作者身份ID
	public static String partner = "YOUR_TVPAY_PARTNER_ID";
	// 字符编码格式
	public static String _input_charset = "utf-8";
	// 接口名称
	public static String service = "YOUR_TVPAY_SERVICE";
}
