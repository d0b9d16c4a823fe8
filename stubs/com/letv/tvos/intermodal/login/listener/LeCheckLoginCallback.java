/*
 * Stand-in: not the vendor's code. The intermodal SDK's sign-in check callback.
 */
package com.letv.tvos.intermodal.login.listener;

import com.letv.tvos.intermodal.login.model.UserInfo;

public interface LeCheckLoginCallback {
    void onCheckLogin(boolean hasLoggedin, UserInfo userInfo);
}
