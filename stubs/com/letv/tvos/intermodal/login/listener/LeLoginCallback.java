/*
 * Stand-in: not the vendor's code. The intermodal SDK's sign-in callback.
 */
package com.letv.tvos.intermodal.login.listener;

import com.letv.tvos.intermodal.login.model.UserInfo;

public interface LeLoginCallback {
    void onLeLoginSuccess(UserInfo userInfo);
}
