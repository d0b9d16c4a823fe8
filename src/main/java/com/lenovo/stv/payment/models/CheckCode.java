package com.lenovo.stv.payment.models;

/**
 * Reply of the sign-in service to a register code request, parsed with fastjson.
 */
public class CheckCode {
	/**
	 * Public fields named after the reply's JSON keys, which fastjson matches by name.
	 */
	public int code;
	public String status;
}
