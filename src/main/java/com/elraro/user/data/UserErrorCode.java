/*
 * Collects numeric error codes with their meanings in comments: 10001 for an internal server error
 * and 20xxx values for authentication, account and third-party binding failures.
 */
package com.elraro.user.data;

public class UserErrorCode {
	/**
	 * 服务器内部错误
	 */
	public static int SYSTEM_ERROR = 10001;
	/**
	 * 非法的认证
	 */
	public static int AUTH_TOKEN_ILLEGAL = 20122;
	/**
	 * 该手机号已注册
	 */
	public static int ACCOUNT_MOBILE_DUPLICATE = 20209;
	/**
	 * 用户名或密码错误
	 */
	public static int ACCOUNT_PASSWORD_WRONG = 20293;
	/**
	 * 绑定第三方失败
	 */
	public static int ACCOUNT_BIND_EXTERNAL_ID = 20562;
	/**
	 * 拉取第三方信息失败
	 */
	public static int ACCOUNT_FAIL_GET_THIRD_INFO = 20564;
	/**
	 * 参数不合法 
	 */
	public static int ACCOUNT_FLAG_ILLEGAL = 20565;
	/**
	 * 第三方id 被绑定 
	 */
	public static int EXTERNAL_ID_ALREADY_BIND = 20566;
}
