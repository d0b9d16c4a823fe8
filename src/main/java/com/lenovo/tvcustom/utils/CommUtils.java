/*
 * Static input checks run before account operations: username and password format rules for two
 * kinds of account, plus a test for an active network connection. Each check depends only on its
 * argument, except checkNetwork, which asks the system connectivity service through the given
 * context.
 */
package com.lenovo.tvcustom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommUtils {

  /**
   * Null or empty input returns false without any matching, and the email pattern is tried only
   * when the phone pattern fails. Example: an 11-digit string starting with 13 matches as a phone
   * number, since a leading 1 and a second digit from 1 to 9 are followed by exactly nine more
   * digits.
   */
  public static boolean checkLenovoUsernameFormat(String username) {
      
      boolean result_phone = false;
      boolean result_email = false;
      if((username != null) && !(username.equals(""))){
          Pattern p_phone = Pattern.compile("^(11|12|13|14|15|16|17|18|19)\\d{9}$");//匹配手机
          Matcher m_phone = p_phone.matcher(username);
          result_phone = m_phone.matches();
          if(!result_phone) {
              Pattern p_email = Pattern.compile("^[a-zA-Z0-9-_\\.]+@([a-zA-Z0-9-]+[\\.]{1})+[a-zA-Z0-9-]+$");
              Matcher m_email = p_email.matcher(username);
              result_email = m_email.matches();
          }
      }
      return result_phone || result_email;
      
  }
  
  public static boolean checkLenovoPasswordFormat(String password) {
      
      boolean result = false;
      if((password != null) && !(password.equals(""))){
          // Needs 4 to 20 characters, each a letter, digit, hyphen or underscore; a 3-character
          // password fails on length alone.
          Pattern p = Pattern.compile("^[a-zA-Z0-9-_]{4,20}$");//匹配密码
          Matcher m = p.matcher(password);
          result = m.matches();
      }
      return result;
      
  }
  
  public static boolean checkWeiboUsernameFormat(String username) {
      
      return checkLenovoUsernameFormat(username);
      
  }
  
  
  /**
   * Only the length is checked here, 6 to 16 characters of any kind.
   */
  public static boolean checkWeiboPasswordFormat(String password) {
      return (password != null) && !(password.equals(""))
              && password.length()>=6 && password.length()<=16;
  }
  
  public static boolean checkNetwork(Context context){
      
      ConnectivityManager netManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = netManager.getActiveNetworkInfo();
      // With no active network the call yields null, which is reported as false.
      return netInfo != null && netInfo.isAvailable();
      
  }
  
}
