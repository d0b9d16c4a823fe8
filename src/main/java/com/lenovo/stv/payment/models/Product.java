package com.lenovo.stv.payment.models;

/**
 * The order being paid, written by LenovoPayment and the sign-in screens and read by
 * LenovoPayActivity.
 */
public class Product {
	/**
	 * Static fields, so only one order exists at a time; a new order overwrites the last one.
	 */
	public static String out_trade_no; // 商品订单号
	public static String subject; // 商品名称
	public static String total_fee; // 交易金额
	public static String body; // 商品描述
	public static String notify_url; // 支付状态异步通知
	public static String third_app_id; // 商户ID
	public static String buyer_id; // 买家帐号ID
}
