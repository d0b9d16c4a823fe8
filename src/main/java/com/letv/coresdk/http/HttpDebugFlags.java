/*
 * Holds two process-wide static switches that the request code reads to decide whether
 * error-stream bodies and response bodies are logged.
 */
package com.letv.coresdk.http;

/**
 * 调试标识
 */
public class HttpDebugFlags {

	/**
	 * 请求出错时是否打印错误流的内容
	 */
	public static boolean debugErrorLog = true;
	/**
	 * 是否打印响应的内容
	 */
	public static boolean debugResponseLog = false;


	public static void setDebugErrorLog(boolean debugErrorLog) {
		HttpDebugFlags.debugErrorLog = debugErrorLog;
	}
	
	
}
