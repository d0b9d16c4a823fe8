/*
 * Stand-in: not the vendor's code. Stands in for the intermodal SDK's member sign-in: nobody is
 * signed in on this device, and the stand-in has no sign-in screen to change that.
 */
package com.letv.tvos.intermodal.login;

import android.content.Context;

import com.letv.tvos.intermodal.login.listener.LeCheckLoginCallback;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void checkLogin(Context context, LeCheckLoginCallback callback) {
        callback.onCheckLogin(false, null);
    }

    /** No sign-in screen in the stand-in: the user never signs in, so the callback is not called. */
    public void login(Context context, LeLoginCallback callback) {
    }
}
