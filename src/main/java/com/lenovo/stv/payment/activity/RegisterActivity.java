/*
 * Drives a phone-number registration screen. One button requests a verification code and starts a
 * 60-second countdown on that button. The other button checks the account and password locally,
 * then sends account, password, code and the app's version code through the shared
 * RegisterManager. Results come back through the callbacks registered in onCreate, and showData
 * branches on the request type. A successful register-and-login saves the returned credentials via
 * StvLIDTool, broadcasts a login action, sets result code 4, opens the pay activity and finishes;
 * failures hide the progress view and show a toast.
 */
package com.lenovo.stv.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.datamanager.RegisterManager;
import com.lenovo.stv.payment.models.CheckCode;
import com.lenovo.stv.payment.models.LoginData;
import com.lenovo.stv.payment.models.Product;
import com.lenovo.stv.payment.utils.UrlUtil;
import com.lenovo.stv.payment.utils.Util;

public class RegisterActivity extends Activity implements RegisterManager.DataResultInterface {

    // Tag information for recording log
    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Copied from the input fields in attemptRegisterLogin; account is later shown in the success
     * text and stored in Product.buyer_id.
     */
    private String account;
    private String password;
    /**
     * Stays 0 if the package lookup in onCreate fails, and is sent with every register request.
     */
    private int versionCode;

    // Others
    private Context mContext;
    /**
     * The same singleton returned by RegisterManager.getInstance(); this activity is set as its
     * result listener, so results for both request types land in showData or failed.
     */
    private RegisterManager registerManager;

    // UI references
    private EditText mAccountView;
    private EditText mPasswordView;
    private EditText mCheckCodeView;
    private View mLoginFormView;
    private TextView mLoginResult;
    private View mLoginResultView;
    private View mProgressView;
    private TextView mAccountError;
    private TextView mPasswordError;
    private Button mSendCheckCode;
    private TextView mRegisterFailView;
    /**
     * Seconds shown on the code button: each tick decrements it, and onFinish resets it to 60. For
     * example, the first tick shows 59 followed by the timer suffix string.
     */
    private int time = 60;
    /**
     * Holds the most recently started timer so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenovo_register);

        mContext = this;
        // Set up the login form.
        mAccountView = (EditText) findViewById(R.id.register_account_ed);
        mPasswordView = (EditText) findViewById(R.id.register_password_ed);
        mCheckCodeView = (EditText) findViewById(R.id.register_check_code_ed);
        mLoginFormView = findViewById(R.id.register_login_form);
        mLoginResultView = findViewById(R.id.login_result_view);
        mProgressView = findViewById(R.id.login_progress);
        mLoginResult = (TextView) findViewById(R.id.login_result);
        mAccountError = (TextView) findViewById(R.id.register_account_error);
        mPasswordError = (TextView) findViewById(R.id.register_password_error);
        mSendCheckCode = (Button) findViewById(R.id.register_check_code_btn);
        mSendCheckCode.setOnHoverListener(buttonHoverListener);
        // Sends the raw account text without the checks that attemptRegisterLogin applies, and
        // starts the countdown at once, whatever the request later returns.
        mSendCheckCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String account = mAccountView.getText().toString();
                Log.i(TAG, "account is:" + account);
                String send_check_code = UrlUtil.convertUrl(getApplicationContext(),
                        "https://api.tvportal.example/lid/lidcloud/sendRegCode");
                // The result arrives in showData with the check-code type.
                RegisterManager.getInstance().executeCheckCode(send_check_code, account, mContext);

                // 60000 ms in total with 1000 ms ticks; each tick keeps the button unclickable
                // until onFinish re-enables it.
                countDownTimer = new CountDownTimer(60000L, 1000L) {

                    public void onTick(long millisUntilFinished) {
                        time--;
                        mSendCheckCode.setText(time + getString(R.string.check_code_timmer));
                        mSendCheckCode.setClickable(false);
                    }

                    public void onFinish() {
                        mSendCheckCode.setText(R.string.send_check_code_text);
                        mSendCheckCode.setClickable(true);
                        mSendCheckCode.clearFocus();
                        time = 60;
                    }
                }.start();
            }
        });
        Button mRegister = (Button) findViewById(R.id.register_btn);
        mRegister.setOnHoverListener(buttonHoverListener);
        mRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptRegisterLogin();
            }
        });
        mRegisterFailView = (TextView) findViewById(R.id.register_login_fail);

        registerManager = RegisterManager.getInstance();
        // Makes this activity the receiver of the manager's callbacks, which drive showData,
        // noData and failed.
        registerManager.setDataResultListener(this);

        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            // On NameNotFoundException only the stack trace is printed, and versionCode keeps its
            // default of 0.
            pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks from updating the button after the activity is destroyed.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Clears old errors, then checks in order: empty account, mobile-number format via
     * Util.isMobileNO, then password. Because of the else-if chain only the first failing check is
     * shown. The check code is not validated here.
     */
    private void attemptRegisterLogin() {

        // Reset errors.
        mAccountError.setVisibility(View.GONE);
        mPasswordError.setVisibility(View.GONE);

        // Store values at the time of the login attempt.
        account = mAccountView.getText().toString();
        password = mPasswordView.getText().toString();
        String check_code = mCheckCodeView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for account and password after sending checkcode.
        if (TextUtils.isEmpty(account)) {
            mAccountError.setText(R.string.error_null_account);
            mAccountError.setVisibility(View.VISIBLE);
            focusView = mAccountView;
            cancel = true;
        } else if (!Util.isMobileNO(account)) {
            mAccountError.setText(R.string.error_invalid_account);
            mAccountError.setVisibility(View.VISIBLE);
            focusView = mAccountView;
            cancel = true;
        } else if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            mPasswordError.setText(R.string.error_invalid_password);
            mPasswordError.setVisibility(View.VISIBLE);
            focusView = mPasswordView;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            registerAndLogin(account, password, check_code, versionCode, mContext);
        }
    }

    private boolean isPasswordValid(String password) {

        // Strictly more than 4 characters, so the minimum accepted length is 5.
        return password.length() > 4;
    }

    /**
     * Shows the progress UI.
     */

    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Initiates a call to register and login by a given user name,
     * password and check code.
     *
     * @param userName the mobile number of the Leid user
     * @param password the Leid user's password
     * @param context  {@link android.content.Context} of the calling Activity
     */
    private void registerAndLogin(String userName, String password, String checkCode,
                                  int versionCode, Context context) {
        Log.i(TAG, "register_and_login");
        // Generate full API calling URL
        String registerAndLoginUrl = UrlUtil.convertUrl(getApplicationContext(),
                "https://api.tvportal.example/lid/lidcloud/registerWithPswCode");
        registerManager.executeRegisterAndLogin(registerAndLoginUrl, userName, password, checkCode,
                versionCode, context);
    }

    // show the fail message
    private void checkFailMessage(String resultMarkString) {
        Toast.makeText(mContext, resultMarkString, Toast.LENGTH_LONG).show();
    }

    // change the view between the login_form and the result_view
    private void changeView(boolean result, String message) {
        showProgress(false);
        if (result) {
            Log.i(TAG, "show login success");
            mLoginFormView.setVisibility(View.GONE);
            mLoginResultView.setVisibility(View.VISIBLE);
            mLoginResult.setText(account + getString(R.string.has_login));
            Product.buyer_id = account;
            // Sets the result before finish() so the caller receives result code 4.
            finishResultActivity();

            Intent intent = new Intent(this, LenovoPayActivity.class);
            startActivity(intent);
            finish();
        } else {
            Log.i(TAG, "show login fail");
            checkFailMessage(message);
        }
    }

    /**
     * Mirrors pointer hover into the view's selected state. It returns false, so the hover event
     * is not consumed and default handling still runs.
     */
    private View.OnHoverListener buttonHoverListener = new View.OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    v.setSelected(true);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    // Re-selects on move in case the selection was cleared while the pointer
                    // stayed over the view.
                    if (!v.isSelected()) {
                        v.setSelected(true);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    v.setSelected(false);
                    break;
                case MotionEvent.ACTION_SCROLL:
                    break;
            }

            return false;
        }
    };

    @Override
    public void showData(int type, Object data) {
        // Type 0 is the check-code request and 1 is register-and-login. Any other type is
        // ignored.
        if (type == RegisterManager.TYPE_CHECK_CODE) {
            CheckCode checkCodedata = (CheckCode) data;
            // Only code 200 with status "success" shows the confirmation toast; any other
            // check-code result shows nothing.
            if (checkCodedata != null && checkCodedata.code == 200
                    && checkCodedata.status.equals("success")) {
                Toast.makeText(mContext, "验证码已经成功发送，请注意查收", Toast.LENGTH_LONG).show();
            }
        } else if (type == RegisterManager.TYPE_REGISTER_AND_LOGIN_DATA) {
            LoginData loginData = (LoginData) data;
            if (loginData != null) {
                // Success needs code 200, status "success" and non-null data. saveLenovoIdValues
                // writes on its own thread, so the broadcast and the screen change can happen
                // before the provider insert finishes.
                if (loginData.code == 200 && loginData.status.equals("success")
                        && loginData.data != null) {
                    //login or register success,save lenovo id info to contentprovider
                    StvLIDTool.saveLenovoIdValues(mContext, loginData);
                    //send broadcast
                    StvLIDTool.sendSynchAction(mContext, "login");
                    changeView(true, loginData.message);
                    Log.i(TAG, "register success changeView");
                } else {
                    changeView(false, loginData.message);
                }
            } else {
                // A null response is shown with a generic unknown-error message.
                changeView(false, getString(R.string.vod_login_unknown_error));
            }
        }

    }

    /**
     * Does nothing, so the screen stays as it is for this callback.
     */
    @Override
    public void noData() {
    }

    @Override
    public void failed(String failReason, int responseCode, String responseMessage) {
        // Hides the progress view and toasts failReason; responseCode and responseMessage are not
        // used.
        showProgress(false);
        Toast.makeText(mContext, failReason, Toast.LENGTH_LONG).show();
    }

    /**
     * Only sets result code 4 with an empty Intent; changeView is the method that calls finish().
     */
    private void finishResultActivity() {
        Intent i = new Intent();
        setResult(4, i);
    }
}
