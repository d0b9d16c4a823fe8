/*
 * Asks whether a phone number is registered and reports the answer as a RegisterStatus. A number
 * equal to a saved account name is answered locally with status 2, and no request is made.
 * Otherwise the number and package name are encrypted with signKey and posted. The decrypted
 * reply's retCode 200, 439 or 608 maps to status 1, 2 or 3, and any other code goes to onFailure.
 */
package com.obrilor.sdk.internal.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.AccountStore;
import com.obrilor.sdk.internal.ResultCallback;
import com.obrilor.sdk.internal.entity.param.PhoneParams;
import com.obrilor.sdk.internal.entity.result.RegisterStatus;
import com.obrilor.sdk.util.CryptoUtils;
import com.obrilor.sdk.util.HttpUtils;

class RegisterCheckTask extends ApiTask {

    public RegisterCheckTask(Context context, String signKey, ResultCallback<RegisterStatus> callback) {
        super(context, signKey, callback);
    }

    @Override
    protected boolean isParamsValid() {
        return params != null && (params instanceof PhoneParams);
    }

    @Override
    public boolean handleResponse(JSONObject json) {
        boolean handled = false;
        int retCode = json.getIntValue("retCode");
        // 439 gives the same status 2 as the local match in performRequest.
        if(retCode == 439) {
            if (callback != null) {
                callback.onSuccess(new RegisterStatus(2));
            }
            handled = true;
        } else if(retCode == 608) {
            if (callback != null) {
                callback.onSuccess(new RegisterStatus(3));
            }
            handled = true;
        } else if(retCode == 200) {
            if (callback != null) {
                callback.onSuccess(new RegisterStatus(1));
            }
            handled = true;
        }

        return handled;
    }

    @Override
    protected String performRequest() {
        PhoneParams phoneParams = (PhoneParams) params;
        String phone = phoneParams.getPhone();
        // An account already stored on the device counts as registered without asking the server.
        AccountStore.AccountEntry usernameEntry = AccountStore.INSTANCE.findAccountByName(context, phone);
        if(usernameEntry != null) {
            if (callback != null) {
                callback.onSuccess(new RegisterStatus(2));
            }
            return null;
        }
        JSONObject json = new JSONObject();
        // Only the number and package name are sent; unlike the code-sending tasks, no device
        // value is included.
        json.put("accountName", phoneParams.getPhone());
        json.put("appPkgName", packageName);

        String encrypted = CryptoUtils.encrypt(JSON.toJSONString(json), signKey);

        json = new JSONObject();
        json.put("appPkgName", packageName);
        json.put("sign", encrypted);

        return HttpUtils.post("https://api.example/app/v1/phone/registered", JSON.toJSONString(json));
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }
}
