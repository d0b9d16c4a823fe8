/*
 * Immutable server reply: a status code, a message and the payload as raw text.
 */
package com.obrilor.sdk.internal.entity.result;

public class ApiResult {

    public final int code;
    public final String message;
    public final String data;

    public ApiResult(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
