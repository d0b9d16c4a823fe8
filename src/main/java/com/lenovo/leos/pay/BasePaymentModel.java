/*
 * Holds the error code and status taken from a payment SDK JSON reply, and can write them back out
 * as JSON.
 */
package com.lenovo.leos.pay;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePaymentModel {
  private static final String TAG = "PK_LEPAYMENT";
  private String error_code;
  private String status;
  /**
   * 解析支付SDK接口返回的的信息，提取错误码和交易状态
   * @param jsonData 返回的字符串
   */
  public void setBaseResult(String jsonData) {
    // Absent keys leave the earlier field values untouched. Malformed JSON instead forces
    // "PAY_9999" and "F", so callers always see a failure status for unreadable replies.
    try {
      JSONObject json = new JSONObject(jsonData);
      if (json.has("res_code")) {
        setError_code(json.getString("res_code"));
      }

      if (json.has("status")) {
        setStatus(json.getString("status"));
      }
    } catch(JSONException e) {
      setError_code("PAY_9999");
      setStatus("F");
      Log.e(TAG, "json to object BasePaymentModel. json:" + jsonData);
    }
  }

  /**
   * 获取交易状态
   * @return 获取交易状态
   */
  public String getStatus() {
    return status;
  }

  /**
   * 设置状态码
   * @param status 支付状态
   */
  public void setStatus(String status) {
    this.status = status;
  }

  /**
   * 获取错误码
   * @return 返回错误码
   */
  public String getError_code() {
    return error_code;
  }

  /**
   * 设置错误码
   * @param error_code 错误码
   */
  public void setError_code(String error_code) {
    this.error_code = error_code;
  }

  @Override
  public String toString() {
    // Input uses the key "res_code" but output uses "error_code". JSONObject.put with a null value
    // removes the key, so unset fields are left out; "{}" is returned only if building the JSON
    // throws.
    String jsonStr = "{}";
    try {
      JSONObject json = new JSONObject();
      json.put("error_code", getError_code());
      json.put("status", getStatus());
      return json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonStr;
  }
}
