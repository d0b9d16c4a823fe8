/*
 * Logs in with an account name, password and code, saves the returned account in AccountStore, and
 * reports the login id and password the server returned. The request JSON carries the name, the
 * Base64-encoded password, the device MAC, the code and the package name. It is encrypted with
 * signKey and wrapped with the package name. On retCode 200 the "data" field is itself a JSON
 * string that is parsed separately.
 */
package com.obrilor.sdk.internal.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.AccountStore;
import com.obrilor.sdk.internal.ResultCallback;
import com.obrilor.sdk.internal.entity.param.LoginCredentials;
import com.obrilor.sdk.internal.entity.result.LoginResult;
import com.obrilor.sdk.util.CryptoUtils;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpUtils;

class PasswordLoginTask extends ApiTask {

    public PasswordLoginTask(Context context, String signKey, ResultCallback<LoginResult> callback) {
        super(context, signKey, callback);
    }

    @Override
    protected boolean isParamsValid() {
        return params != null && (params instanceof LoginCredentials);
    }

    @Override
    public boolean handleResponse(JSONObject json) {
        boolean handled = false;
        int code = json.getInteger("retCode");
        if (code == 200) {
            JSONObject data = parseJsonObject(json.getString("data"));

            // A 200 reply whose data is empty or not a JSON object is reported as -1002 and
            // counted as handled, so ApiTask sends no second failure.
            if (data == null) {
                if(callback != null) {
                    callback.onFailure(-1002, null);
                }
                handled = true;
            } else {
                LoginCredentials loginCredentials = (LoginCredentials) this.params;
                String gameLoginId = data.getString("gameLoginId");
                String gamePwd = data.getString("gamePwd");
                String token = data.getString("token");
                String accountName = data.getString("accountName");

                // The record always has type 1 and the current time, which puts it in the running
                // for AccountStore.getLatestAccount; no accountId is written.
                JSONObject accountJson = new JSONObject();
                accountJson.put("accountName", accountName);
                accountJson.put("accountType", 1);
                accountJson.put("token", token);
                accountJson.put("time", System.currentTimeMillis());

                // Saved before the callback, so this account is already the current one when
                // onSuccess runs.
                AccountStore.INSTANCE.saveAccount(context, accountName, accountJson);

                // The server's account name is passed back only when the caller supplied a name; a
                // login started with an empty name reports null.
                String finalAccountName = TextUtils.isEmpty(loginCredentials.getAccountName()) ? null : accountName;

                if(callback != null) {
                    callback.onSuccess(new LoginResult(finalAccountName, 1, gameLoginId, gamePwd));
                }

                handled = true;
            }
        }

        return handled;
    }

    @Override
    protected String performRequest() {
        LoginCredentials loginCredentials = (LoginCredentials) params;
        String deviceMac = DeviceUtils.getMac();
        JSONObject json = new JSONObject();
        json.put("accountName", loginCredentials.getAccountName());
        // getPassword must be non-null here. Base64.DEFAULT output ends with a newline, which
        // becomes part of the JSON value.
        String pwd = Base64.encodeToString(loginCredentials.getPassword().getBytes(), Base64.DEFAULT);
        json.put("password", pwd);
        json.put("mac", deviceMac);
        json.put("code", loginCredentials.getCode());
        json.put("appPkgName", packageName);
        String jsonString = JSON.toJSONString(json);
        String sign = CryptoUtils.encrypt(jsonString, signKey);

        json = new JSONObject();
        json.put("appPkgName", packageName);
        json.put("sign", sign);

        String jsonParams = JSON.toJSONString(json);

        return HttpUtils.post("https://api.example/app/v1/mac/transfer/phone", jsonParams);
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }
}
