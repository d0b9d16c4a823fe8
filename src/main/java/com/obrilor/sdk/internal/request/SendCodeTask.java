/*
 * Posts a phone number with the device MAC and the package name, encrypted with signKey and
 * wrapped with the package name. It reports the server's message and data when retCode is 200. Any
 * other code is left to ApiTask's onFailure(retCode, retMsg), and the reply is decrypted before it
 * is parsed.
 */
package com.obrilor.sdk.internal.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.ResultCallback;
import com.obrilor.sdk.internal.entity.param.PhoneParams;
import com.obrilor.sdk.internal.entity.result.ApiResult;
import com.obrilor.sdk.util.CryptoUtils;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpUtils;

class SendCodeTask extends ApiTask {

    public SendCodeTask(Context context, String signKey, ResultCallback<ApiResult> callback) {
        super(context, signKey, callback);
    }

    @Override
    protected boolean isParamsValid() {
        // Guards the PhoneParams cast in performRequest; any other value fails with -1005 before
        // the network is used.
        return params != null && (params instanceof PhoneParams);
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        boolean handled = false;
        int retCode = json.getIntValue("retCode");
        if(retCode == 200) {
            String retMsg = json.getString("retMsg");
            // data is passed on as a raw string and not parsed further.
            String data = json.getString("data");

            if(callback != null) {
                callback.onSuccess(new ApiResult(retCode, retMsg, data));
            }

            handled = true;
        }
        return handled;
    }

    @Override
    protected String performRequest() {
        PhoneParams param = (PhoneParams) params;
        String macAddress = DeviceUtils.getMac();
        JSONObject json = new JSONObject();
        json.put("phone", param.getPhone());
        json.put("mac", macAddress);
        json.put("appPkgName", packageName);
        // The sign field here is just the encrypted JSON, with no separate hash as in FunCodeTask.
        String encrypted = CryptoUtils.encrypt(JSON.toJSONString(json), signKey);

        json = new JSONObject();
        json.put("appPkgName", packageName);
        json.put("sign", encrypted);

        return HttpUtils.post("https://api.example/app/v1/phone/sendcode", JSON.toJSONString(json));
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }
}
