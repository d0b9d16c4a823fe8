/*
 * Writes messages to Android's log under one fixed tag.
 */
package com.gallatec.schedule.xx.view;

import android.util.Log;

/**
 * Logging helper class.
 */
public class Logger {
  public static final String TAG = "com.edufound.ott";

  public static void e(String text) {
    Log.e(TAG, text);
  }
  
  /**
   * Logs at info level, the same as i, and so does v.
   */
  public static void d(String text) {
    Log.i(TAG, text);
  }
  
  public static void v(String text) {
    Log.i(TAG, text);
  }
  
  public static void i(String text) {
    Log.i(TAG, text);
  }
  
  public static void e(String text, Exception e) {
    Log.e(TAG, text, e);
  }
}
