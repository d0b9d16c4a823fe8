/*
 * Immutable result of an account login: its login type, account name, token and user id, set once
 * in the constructor.
 */
package com.obrilor.sdk.internal.entity.param;

public class AccountLoginResult {

    public final int loginType;
    public final String accountName;
    public final String token;
    public final String userId;

    public AccountLoginResult(int loginType, String accountName, String token, String userId) {
        this.loginType = loginType;
        this.accountName = accountName;
        this.token = token;
        this.userId = userId;
    }
}
