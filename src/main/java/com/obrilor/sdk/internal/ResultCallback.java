/*
 * Generic callback: a typed result, or an error code and message.
 */
package com.obrilor.sdk.internal;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String message);
}
