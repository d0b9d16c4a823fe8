package com.obrilor.sdk.api.callback;

public interface IFunInitCallback {

    // Answers with the user id of the device login.
    void onInitSuccess(String userId);

    /**
     * A failure gets a code and message instead of a user id.
     */
    void onInitFailed(int code, String message);
}
