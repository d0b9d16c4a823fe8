package com.lenovo.stv.payment.models;

/**
 * Reply of the pay gateway: the address of the Alipay or the WeChat QR page, parsed with fastjson.
 */
public class LepayData {
	public String qrCodeUrlAli;
	/**
	 * Named after the gateway's JSON key as spelled there; renaming the field stops it from being
	 * filled.
	 */
	public String qrCodeUrlWebchat;
}
