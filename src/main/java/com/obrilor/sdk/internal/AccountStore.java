/*
 * Keeps one shared, process-wide cache of the saved login accounts and of the current user id and
 * token, backed by device storage. Each lookup first calls loadAccounts, which reads a
 * comma-separated list of account names and rebuilds the entry list only when that string differs
 * from the one last parsed. Each name is also the key of its own JSON record, holding name, type,
 * token and login time. saveAccount writes a record, adds its name to the list once and marks it
 * as current. The user id and token are set by the hardware login, or are read lazily from a
 * content provider.
 */
package com.obrilor.sdk.internal;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.internal.entity.param.AccountLoginResult;
import com.obrilor.sdk.util.CryptoUtils;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.LocalPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-constant enum, so every caller shares one cache; the request tasks reach it from their
 * background threads.
 */
public enum AccountStore {

    INSTANCE;

    /**
     * Parsed entries in list order. Null until a non-empty list is first read; emptied, not
     * nulled, when the stored list is later empty.
     */
    private List<AccountEntry> accounts;
    /**
     * The list string the current entries were parsed from, compared with each fresh read so that
     * unchanged storage is not parsed again.
     */
    private String lastAccountsRaw;
    /**
     * Filled either by setUserInfo or by loadUserInfo from the provider.
     */
    private String userId;
    private String token;

    // Debug builds keep the account data in local prefs; release builds keep the account list and the
    // current account in encrypted system settings, and each account's info (with its token) encrypted
    // in the private local prefs.
    private String readAccountsString(Context context) {
        String accountsRaw = null;
        if(FunSdkHelper.getInstance().testIsDebug()) {
            accountsRaw = LocalPrefs.getString(context, LocalPrefs.KEY_ACCOUNT_LIST, null);
        }else {
            accountsRaw = Settings.System.getString(context.getContentResolver(), LocalPrefs.KEY_ACCOUNT_LIST);
            // An empty stored value becomes null without calling decrypt; a non-empty one is
            // decrypted with a null key argument.
            accountsRaw = TextUtils.isEmpty(accountsRaw) ? null : CryptoUtils.decrypt(accountsRaw, null);
        }

        return accountsRaw;
    }

    /**
     * Refreshes the cache from storage. Records are read again only when nothing was parsed yet or
     * the list string differs from lastAccountsRaw. Example: the first read of "a,b" parses two
     * records, and a later read of the same "a,b" returns without touching them.
     */
    private void loadAccounts(Context context) {
        String accountsRaw = readAccountsString(context);
        if(TextUtils.isEmpty(accountsRaw)) {
            // An empty or missing list empties the cached entries; accounts stays null if nothing
            // was ever loaded.
            if(accounts != null) {
                accounts.clear();
            }
        } else {
            if(accounts == null || !TextUtils.equals(lastAccountsRaw, accountsRaw)) {
                // Names are split on commas without trimming, and each name is used as its
                // record's key in local prefs.
                String[] accountNames = accountsRaw.split(",");
                // return value is not used here
                DeviceUtils.getMac();
                List<AccountEntry> entries = new ArrayList<AccountEntry>();
                for(String accountName : accountNames) {
                    String itemString;
                    if(FunSdkHelper.getInstance().testIsDebug()) {
                        itemString = LocalPrefs.getString(context, accountName, null);
                    }else {
                        itemString = LocalPrefs.getString(context, accountName, null);
                        // Release builds keep each record encrypted in local prefs, so it is
                        // decrypted before parsing.
                        itemString = CryptoUtils.decrypt(itemString, null);
                    }
                    // A record that throws while parsing, or parses to null, is skipped, so there
                    // can be fewer entries than names.
                    try {
                        JSONObject accountJson = JSONObject.parseObject(itemString);
                        if(accountJson != null) {
                            AccountEntry entry = new AccountEntry();
                            entry.accountId = accountJson.getString("accountId");
                            entry.accountName = accountJson.getString("accountName");
                            // Missing numeric fields read as 0 here; type 0 entries are later
                            // exposed without a name.
                            entry.accountType = accountJson.getIntValue("accountType");
                            entry.token = accountJson.getString("token");
                            entry.loginTime = accountJson.getLongValue("time");
                            entries.add(entry);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both fields are set only after the whole list is rebuilt, so they always
                // describe the same read.
                lastAccountsRaw = accountsRaw;
                accounts = entries;
            }
        }
    }

    /**
     * Takes the id and token from the first row of the provider query. With no row or a failed
     * query, both fields keep their earlier values. The cursor is closed in finally on every path.
     */
    private void loadUserInfo(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(UserInfoContract.CONTENT_URI, new String[]{"obrilor_userid", "obrilor_token"}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                userId = cursor.getString(0);
                token = cursor.getString(1);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a result from the saved token of the first entry whose name matches exactly. Returns
     * null for a null account, an empty name or no match.
     */
    public AccountLoginResult findLoginResult(Context context, UserAccount account) {
        AccountLoginResult result = null;
        if(account != null && !TextUtils.isEmpty(account.getAccountName())) {
            loadAccounts(context);
            if(accounts != null) {
                for(AccountEntry accountEntry : accounts) {
                    if(TextUtils.equals(accountEntry.accountName, account.getAccountName())) {
                        result = new AccountLoginResult(2, accountEntry.accountName, accountEntry.token, null);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matching uses TextUtils.equals, which is case-sensitive and lets a null name match an entry
     * whose name is null.
     */
    public AccountEntry findAccountByName(Context context, String accountName) {
        loadAccounts(context);
        if(accounts != null) {
            for(AccountEntry accountEntry : accounts) {
                if(TextUtils.equals(accountEntry.accountName, accountName)) {
                    return accountEntry;
                }
            }
        }
        return null;
    }

    /**
     * Returns null only when no list was ever loaded; otherwise it returns a list in stored order,
     * possibly empty.
     */
    public List<UserAccount> getAccounts(Context context) {
        List<UserAccount> list = null;
        loadAccounts(context);
        if(accounts != null) {
            list = new ArrayList<UserAccount>();
            for(AccountEntry item : accounts) {
                list.add(new UserAccount(item.accountType, item.accountType == 0 ? null : item.accountName));
            }
        }
        return list;
    }

    /**
     * Reads the list string straight from storage rather than from the cache. The name is appended
     * unless it already occurs as a whole comma-separated item. Example: with list "ab,c", account
     * "a" matches none of the four checks, so the list becomes "ab,c,a"; account "c" matches
     * endsWith(",c"), so the list is left alone.
     */
    public void saveAccount(Context context, String account, JSONObject info) {
        String listString;
        if(FunSdkHelper.getInstance().testIsDebug()) {
            listString = LocalPrefs.getString(context, LocalPrefs.KEY_ACCOUNT_LIST, null);
        }else {
            listString = Settings.System.getString(context.getContentResolver(), LocalPrefs.KEY_ACCOUNT_LIST);
            listString = TextUtils.isEmpty(listString) ? null : CryptoUtils.decrypt(listString, null);
        }
        boolean needSave;
        if(TextUtils.isEmpty(listString)) {
            listString = account;
            needSave = true;
        }else {
            needSave = !(listString.equals(account) || listString.startsWith(account + ",") || listString.endsWith("," + account) || listString.contains("," + account + ","));
            if(needSave) {
                listString = listString + "," + account;
            }
        }
        // The list is written back only when a name was added. The record and the current-account
        // marker below are written on every call, and they replace any earlier record under the
        // same name.
        if(needSave) {
            if(FunSdkHelper.getInstance().testIsDebug()) {
                LocalPrefs.putString(context, LocalPrefs.KEY_ACCOUNT_LIST, listString);
            }else {
                Settings.System.putString(context.getContentResolver(), LocalPrefs.KEY_ACCOUNT_LIST, CryptoUtils.encrypt(listString, null));
            }
        }
        if(FunSdkHelper.getInstance().testIsDebug()) {
            LocalPrefs.putString(context, account, JSON.toJSONString(info));
            LocalPrefs.putString(context, LocalPrefs.KEY_CURRENT_ACCOUNT, account);
        }else {
            LocalPrefs.putString(context, account, CryptoUtils.encrypt(JSON.toJSONString(info), null));
            Settings.System.putString(context.getContentResolver(), LocalPrefs.KEY_CURRENT_ACCOUNT, CryptoUtils.encrypt(account, null));
        }
    }

    /**
     * The hardware login calls this on success. Because getUserId and getToken query the provider
     * only while a field is empty, these values win over the provider.
     */
    public void setUserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    /**
     * Returns the stored current account only if its name is also among the loaded entries.
     * Otherwise it returns null, including when no list was ever loaded.
     */
    public UserAccount getCurrentAccount(Context context) {
        UserAccount userAccount = null;
        loadAccounts(context);
        if(accounts != null) {
            String account;
            if(FunSdkHelper.getInstance().testIsDebug()) {
                account = LocalPrefs.getString(context, LocalPrefs.KEY_CURRENT_ACCOUNT, null);
            }else {
                account = Settings.System.getString(context.getContentResolver(), LocalPrefs.KEY_CURRENT_ACCOUNT);
                account = TextUtils.isEmpty(account) ? null : CryptoUtils.decrypt(account, null);
            }
            if(!TextUtils.isEmpty(account)) {
                for(AccountEntry item : accounts) {
                    if(TextUtils.equals(account, item.accountName)) {
                        userAccount = new UserAccount(item.accountType, item.accountType == 0 ? null : item.accountName);
                        break;
                    }
                }
            }
        }
        return userAccount;
    }

    /**
     * Picks the entry with the greatest login time, skipping type 0 and times of 0 or less; on a
     * tie, the first in list order is kept. Example: times 5 (type 1), 9 (type 0) and 7 (type 1)
     * give the entry with time 7.
     */
    public UserAccount getLatestAccount(Context context) {
        loadAccounts(context);
        AccountEntry latestAccount = null;
        if(accounts != null) {
            long latestTime = 0;
            for(AccountEntry item : accounts) {
                if(item.accountType != 0 && item.loginTime > latestTime) {
                    latestTime = item.loginTime;
                    latestAccount = item;
                }
            }
        }
        return latestAccount != null ? new UserAccount(latestAccount.accountType, latestAccount.accountType == 0 ? null : latestAccount.accountName) : null;
    }

    public String getUserId(Context context) {
        // The provider is queried again on every call for as long as the id stays empty.
        if(TextUtils.isEmpty(userId)) {
            loadUserInfo(context);
        }
        return userId;
    }

    public String getToken(Context context) {
        if(TextUtils.isEmpty(token)) {
            loadUserInfo(context);
        }
        return token;
    }

    /**
     * Mirrors one stored account record; loginTime is read from the "time" key.
     */
    public static class AccountEntry {
        public long loginTime;
        public String accountId;
        public String accountName;
        public int accountType;
        public String token;
    }

}
