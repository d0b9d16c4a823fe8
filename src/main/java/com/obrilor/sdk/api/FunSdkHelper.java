/*
 * A singleton facade over an account store, a device-login network task and a billing call.
 * funInit must run first: it stores the application context that funGetDefAccount reads, and it
 * performs a device login. The login callback and the pay order with its callbacks are parked in
 * the shared PendingCallbacks object, then read back, cleared and answered later. A new login
 * request replaces an older one still waiting. Accounts that are chosen or logged in are written
 * to AccountStore as JSON records through saveAccount.
 */
package com.obrilor.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;
import com.obrilor.sdk.internal.AccountStore;
import com.obrilor.sdk.internal.PendingCallbacks;
import com.obrilor.sdk.internal.ResultCallback;
import com.obrilor.sdk.internal.entity.result.ApiResult;
import com.obrilor.sdk.internal.request.HardwareLoginTask;

import java.util.ArrayList;
import java.util.List;

import standin.ObrilorBilling;

/**
 * The SDK's entry. Every callback is answered on the main looper.
 */
public class FunSdkHelper {

    /**
     * The code passed to onLoginCancel when the account dialog is dismissed without a choice.
     */
    private static final int CODE_LOGIN_CANCEL = -1006;
    /**
     * The code passed to onPayFailed when the billing call reports the order unpaid.
     */
    private static final int CODE_NOT_PAID = -1008;

    private static FunSdkHelper instance;

    private Context context;
    /**
     * Nothing in this class reads it except testIsDebug.
     */
    private boolean debug;

    public static synchronized FunSdkHelper getInstance() {
        if (instance == null) {
            instance = new FunSdkHelper();
        }
        return instance;
    }

    // Debug keeps the accounts in LocalPrefs and skips the platform check.
    public void testDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean testIsDebug() {
        return debug;
    }

    // Logs the device in; answers with its user id.
    public void funInit(Context context, final IFunInitCallback callback) {
        // The application context is kept instead of the caller's, and it stays null until funInit
        // runs; funGetDefAccount passes it to the store.
        this.context = context.getApplicationContext();
        deviceLogin(this.context, new ResultCallback<GameAccount>() {
            @Override
            public void onSuccess(GameAccount account) {
                // The user id is the task result's message field, as set in deviceLogin.
                callback.onInitSuccess(account.userId);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onInitFailed(code, message);
            }
        });
    }

    // The current account, else the latest one, else null.
    public UserAccount funGetDefAccount() {
        UserAccount account = AccountStore.INSTANCE.getCurrentAccount(context);
        return account != null ? account : AccountStore.INSTANCE.getLatestAccount(context);
    }

    // Offers the accounts kept on the device and the device login; the choice becomes the current account.
    public void funShowLoginOptions(final Activity activity, IFunLoginCallback callback) {
        PendingCallbacks.INSTANCE.setLoginCallback(callback);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                showLoginOptions(activity);
            }
        });
    }

    // Hands the order to billing: onOrderCreated, then onPaySuccess or onPayFailed.
    public void funPay(Activity activity, PayOrderData data, IFunPayOrderCallback orderCallback, IFunPayResultCallback resultCallback) {
        // Parks the order and both callbacks before billing runs; the posted block reads them back
        // from PendingCallbacks rather than from these parameters.
        PendingCallbacks.INSTANCE.setPayOrder(data, orderCallback, resultCallback);
        // The billing call runs on the caller's thread, and only its boolean result is carried
        // over to the main looper.
        final boolean paid = ObrilorBilling.pay(AccountStore.INSTANCE.getToken(activity), data);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                PendingCallbacks pending = PendingCallbacks.INSTANCE;
                PayOrderData order = pending.getPayOrderData();
                IFunPayOrderCallback orderCallback = pending.getPayOrderCallback();
                IFunPayResultCallback resultCallback = pending.getPayResultCallback();
                // Clearing before answering means a callback that starts a new payment does not
                // have its fresh entry wiped afterward.
                pending.setPayOrder(null, null, null);
                // onOrderCreated always comes first: a paid order then gets onPaySuccess, and an
                // unpaid one gets onPayFailed with -1008 and "order is not paid.".
                orderCallback.onOrderCreated(order);
                if (paid) {
                    resultCallback.onPaySuccess(order);
                } else {
                    resultCallback.onPayFailed(CODE_NOT_PAID, "order is not paid.");
                }
            }
        });
    }

    private void showLoginOptions(final Activity activity) {
        // Only accounts with a non-empty name are listed, so a dialog position maps straight to
        // names for the click handler.
        final List<String> names = new ArrayList<String>();
        List<UserAccount> accounts = AccountStore.INSTANCE.getAccounts(activity);
        if (accounts != null) {
            for (UserAccount account : accounts) {
                if (!TextUtils.isEmpty(account.getAccountName())) {
                    names.add(account.getAccountName());
                }
            }
        }
        // The array has one more slot than names, and the device-login entry fills it. With names
        // [a, b] the items are [a, b, "Device login"], and which = 2 picks device login.
        String[] items = names.toArray(new String[names.size() + 1]);
        items[names.size()] = "Device login";
        new AlertDialog.Builder(activity)
                .setTitle("Choose an account")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < names.size()) {
                            // Looks the chosen account up by name, saves its record again with a
                            // fresh time and sets it as the store's user info before answering.
                            AccountStore.AccountEntry entry = AccountStore.INSTANCE.findAccountByName(activity, names.get(which));
                            saveAccount(activity, entry.accountId, entry.accountName, entry.accountType, entry.token);
                            AccountStore.INSTANCE.setUserInfo(entry.accountId, entry.token);
                            answerLogin(new GameAccount(entry.accountName, entry.accountId, entry.token), 0, null);
                        } else {
                            // Device login from the dialog answers the parked login callback
                            // through answerLogin, on success or failure.
                            deviceLogin(activity.getApplicationContext(), new ResultCallback<GameAccount>() {
                                @Override
                                public void onSuccess(GameAccount account) {
                                    answerLogin(account, 0, null);
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    answerLogin(null, code, message);
                                }
                            });
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without a choice takes and clears the parked
                        // callback, then answers it with -1006.
                        IFunLoginCallback callback = PendingCallbacks.INSTANCE.getLoginCallback();
                        PendingCallbacks.INSTANCE.setLoginCallback(null);
                        if (callback != null) {
                            callback.onLoginCancel(CODE_LOGIN_CANCEL);
                        }
                    }
                })
                .show();
    }

    // Answers the parked login callback once.
    private void answerLogin(GameAccount account, int code, String message) {
        // The callback is taken and cleared before it is called, so a second answer finds null and
        // does nothing.
        IFunLoginCallback callback = PendingCallbacks.INSTANCE.getLoginCallback();
        PendingCallbacks.INSTANCE.setLoginCallback(null);
        if (callback != null) {
            if (account != null) {
                callback.onLoginSuccess(account);
            } else {
                callback.onLoginFailed(code, message);
            }
        }
    }

    // Runs HardwareLoginTask and keeps the device account; answers on the main looper.
    private void deviceLogin(final Context context, final ResultCallback<GameAccount> callback) {
        // Both branches post to the main looper, so the caller is answered there whatever thread
        // the task reports on.
        new HardwareLoginTask(context, new ResultCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                // The result's message becomes the user id and its data the token; a device
                // account has no display name.
                final GameAccount account = new GameAccount(null, result.message, result.data);
                // The device account is saved with its user id as both id and name, and account
                // type 0.
                saveAccount(context, account.userId, account.userId, 0, account.token);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(account);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String message) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, message);
                    }
                });
            }
        }).execute();
    }

    private static void saveAccount(Context context, String accountId, String accountName, int accountType, String token) {
        JSONObject info = new JSONObject();
        info.put("accountId", accountId);
        info.put("accountName", accountName);
        info.put("accountType", accountType);
        info.put("token", token);
        // Each record carries its save time in milliseconds.
        info.put("time", System.currentTimeMillis());
        AccountStore.INSTANCE.saveAccount(context, accountName, info);
    }

    private static void runOnMain(Runnable runnable) {
        // post only queues the runnable, so even a call made on the main thread runs later, not
        // inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
