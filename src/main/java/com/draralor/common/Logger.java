package com.draralor.common;

import android.util.Log;

public class Logger {
	/**
	 * <p>
	 * The log level, V > D > I > W > E.
	 */
	public static int LOGLEVEL = 5;
	/**
	 * These flags are computed once from LOGLEVEL when the class loads. Assigning LOGLEVEL later
	 * does not update them; setDebugMode does.
	 */
	public static boolean VERBOSE = LOGLEVEL > 4;
	public static boolean DEBUG = LOGLEVEL > 3;
	public static boolean INFO = LOGLEVEL > 2;
	public static boolean WARN = LOGLEVEL > 1;
	public static boolean ERROR = LOGLEVEL > 0;
	/**
	 * Frame 3 is meant to be the caller of d/i/w/e. Frames 0 to 2 belong to the stack-trace lookup
	 * and this class, so adding another wrapper in between reports the wrong caller.
	 */
	private final static int startIndex = 3;
	private final static int size = 1;

	/**
	 * <p>
	 * Switch on/off the log.
	 * 
	 * @param debug
	 *            Debug flag
	 */
	public static void setDebugMode(boolean debug) {
		// Level 5 turns on every flag and level 0 turns them all off. Intermediate levels are
		// reachable only by setting the fields directly.
		LOGLEVEL = debug ? 5 : 0;
		VERBOSE = LOGLEVEL > 4;
		DEBUG = LOGLEVEL > 3;
		INFO = LOGLEVEL > 2;
		WARN = LOGLEVEL > 1;
		ERROR = LOGLEVEL > 0;
	}

	/**
	 * <P>
	 * Returns the simple class name of the Object followed by its hex hash
	 * code and a space.
	 * 
	 * <p>
	 * Ex. "MainActivity3ffe3ba1 "
	 * 
	 * @param obj
	 *            Input Object
	 * @return Instance Name
	 */
	public static String getInstanceName(Object obj) {

		// A null obj throws NullPointerException. A hash code of 0x3ffe3ba1 gives
		// "MainActivity3ffe3ba1 ".
		return obj.getClass().getSimpleName() + Long.toHexString(obj.hashCode())
				+ " ";
	}

	/**
	 * <p>
	 * Debug Mode. Capsuled log.d
	 * 
	 * @param TAG
	 *            TAG String, usually Class Name
	 * @param msg
	 *            Log message.
	 */
	public static void d(String TAG, String msg) {
		// The message is prefixed before the level check, so this stack walk runs even when
		// logging is off.
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		msg = getFullLogMsg(msg, stackTraceElements, startIndex, size);
		if (DEBUG)
			Log.d(TAG, msg);
	}

	/**
	 * <p>
	 * Information Mode. Capsuled log.i
	 * 
	 * @param TAG
	 *            TAG String, usually Class Name
	 * @param msg
	 *            Log message.
	 */
	public static void i(String TAG, String msg) {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		msg = getFullLogMsg(msg, stackTraceElements, startIndex, size);
		if (INFO)
			Log.i(TAG, msg);
	}

	/**
	 * <p>
	 * Warning Mode. Capsuled log.w
	 * 
	 * @param TAG
	 *            TAG String, usually Class Name
	 * @param msg
	 *            Log message.
	 */
	public static void w(String TAG, String msg) {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		msg = getFullLogMsg(msg, stackTraceElements, startIndex, size);
		if (WARN)
			Log.w(TAG, msg);
	}

	/**
	 * <p>
	 * Error Mode. Capsuled log.e
	 * 
	 * @param TAG
	 *            TAG String, usually Class Name
	 * @param msg
	 *            Log message.
	 */
	public static void e(String TAG, String msg) {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		msg = getFullLogMsg(msg, stackTraceElements, startIndex, size);
		if (ERROR)
			Log.e(TAG, msg);
	}

	/**
	 * Prefixes msg with "Class.method:line: " of the frame at index. On any exception, such as a
	 * stack shorter than index + size, the unprefixed msg is returned.
	 */
	private static String getFullLogMsg(String msg, StackTraceElement[] stackTraceElements, int index, int size) {
		StackTraceElement stackTraceElement;
		try {
			String fullMsg = "";
			// Each frame appends its own copy of msg, so size above 1 repeats the message.
			for (int i = index; i < index + size; i++) {
				stackTraceElement = stackTraceElements[i];
				int lineNumber = stackTraceElement.getLineNumber();
				String methodName = stackTraceElement.getMethodName();
				String className = stackTraceElement.getClassName();
				className = className.substring(className.lastIndexOf(".") + 1);
				fullMsg += className + "." + methodName + ":" + lineNumber + ": " + msg;
			}
			msg = fullMsg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
}
