package com.lenovo.stv.payment.models;

/**
 * Reply of the sign-in service (password sign-in, register and QR scan status), parsed with
 * fastjson.
 */
public class LoginData {
	public int code;
	public String status;
	public String message;
	/**
	 * Any field missing from the reply stays null or 0.
	 */
	public Data data;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Static nested classes, so fastjson can create them without an outer instance.
	 */
	public static class Data {
		public UserInfo userInfo;
		public String tgt;
		public String st;
		public String accountId;
		public long tgtTime;
		public long stTime;
		public long stTTL;
		public long tgtTTL;

		public UserInfo getUserInfo() {
			return userInfo;
		}
	}

	public static class UserInfo {
		public String userName;

		public String getUserName() {
			return userName;
		}
	}
}
