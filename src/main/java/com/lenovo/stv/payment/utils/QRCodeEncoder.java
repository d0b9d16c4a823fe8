package com.lenovo.stv.payment.utils;

import android.graphics.Bitmap;

import com.lanvezo.ott.pay.apppay.utils.CommonUtils;

public class QRCodeEncoder {

	/**
	 * A black-on-white QR code of size x size pixels; null if encoding fails.
	 */
	public static Bitmap syncEncodeQRCode(String content, int size) {
		// Encodes synchronously on the calling thread.
		return CommonUtils.createQRCodeBitmap(content, size);
	}
}
