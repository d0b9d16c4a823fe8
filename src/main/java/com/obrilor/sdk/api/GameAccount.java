package com.obrilor.sdk.api;

/**
 * The account a login answers with: a device login has no account name.
 */
public class GameAccount {

    /**
     * All fields are final, so an account never changes once built.
     */
    public final String accountName;
    public final String userId;
    public final String token;

    public GameAccount(String accountName, String userId, String token) {
        this.accountName = accountName;
        this.userId = userId;
        this.token = token;
    }
}
