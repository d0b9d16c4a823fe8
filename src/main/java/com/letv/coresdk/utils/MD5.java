/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest either as 32 lowercase hex
 * characters or as its middle 16 characters. A null message throws NullPointerException, and a
 * missing MD5 algorithm is rethrown as RuntimeException. An encoding failure leaves the result as
 * "".
 */
package com.letv.coresdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 获取MD5编码,取16位
	 * 
	 * @param message
	 * @return
	 * @throws RuntimeException
	 */
	public static String to16bitMd5(String message) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(message.getBytes("utf-8"));
			byte[] bytes = md.digest();
			// Keeps hex characters 8 to 23, which are the digits for digest bytes 4 to 11.
			result = toHexString(bytes).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	private static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int x : bytes) {
			if (x < 0) {
				// Maps a signed byte to 0..255: -1 becomes 255 and prints as "ff".
				x += 256;
			}
			// Values below 16 are padded, so 10 prints as "0a" and every byte gives exactly two
			// digits.
			if (x < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(x));
		}
		return sb.toString();
	}

	/**
	 * 获取MD5编码
	 * 
	 * @param message
	 * @return
	 * @throws RuntimeException
	 */
	public static String toMd5(String message) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(message.getBytes("utf-8"));

			byte[] bytes = md.digest();
			result = toHexString(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return result;
	}

}
