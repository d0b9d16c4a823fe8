package com.obrilor.sdk.api;

/**
 * An account kept on the device; a device account (type 0) shows no name.
 */
public class UserAccount {

    private int accountType;
    private String accountName;

    /**
     * Type and name are stored as given, with no checks.
     */
    public UserAccount(int accountType, String accountName) {
        this.accountType = accountType;
        this.accountName = accountName;
    }

    /**
     * Returns the name as given at construction.
     */
    public String getAccountName() {
        return accountName;
    }
}
