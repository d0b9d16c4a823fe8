/*
 * Signs a user in with a mobile-number account and password, then hands off to the payment screen.
 * onCreate wires the views and registers this activity as LoginManager's result listener. The
 * login button runs attemptLogin, which checks the fields locally; if they pass, it shows the
 * progress view and calls LoginManager.executeLogin with the app's version code. LoginManager
 * reports back through showData or failed. A successful result goes through changeView, which sets
 * the result code for the caller and posts a message to mHandler; the handler stores the login
 * data, records the buyer and starts LenovoPayActivity. The account field is shared between
 * attemptLogin and the handler.
 */
package com.lenovo.stv.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.datamanager.LoginManager;
import com.lenovo.stv.payment.models.LoginData;
import com.lenovo.stv.payment.models.Product;
import com.lenovo.stv.payment.utils.UrlUtil;
import com.lenovo.stv.payment.utils.Util;

public class NormalLoginActivity extends Activity implements LoginManager.DataResultInterface {
    private static  final String TAG=NormalLoginActivity.class.getSimpleName();
    private Context mContext;
    private EditText mAccountView;
    private EditText mPasswordView;
    private TextView mAccountError;
    private TextView mPasswordError;
    private Button mLoginBtn;
    private View mLoginContainerView;
    private View mLoginResultContainer;
    private View mProgressView;
    private TextView mLoginResult;
    private Button mRegisterbtn;
    private TextView mLoginFail;

    private LoginManager loginManager;
    /**
     * Sent with every login request; stays 0 if the package lookup in onCreate fails.
     */
    private int versionCode;

    /**
     * Captured by attemptLogin and read later by changeView and mHandler, so the result label and
     * the buyer id both use the number that was submitted.
     */
    private String account;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenovo_login);
        mContext=this;
        mAccountView = findViewById(R.id.lenovo_account);
        mPasswordView = findViewById(R.id.password);
        mAccountView.setOnKeyListener(editTextOnKeyListener);
        mPasswordView.setOnKeyListener(editTextOnKeyListener);
        mAccountView.setOnFocusChangeListener(editTextOnFocusChangeListener);
        mPasswordView.setOnFocusChangeListener(editTextOnFocusChangeListener);
        mAccountError = findViewById(R.id.account_error);
        mPasswordError = findViewById(R.id.password_error);
        mLoginContainerView = findViewById(R.id.normal_login_form);
        mLoginResultContainer = findViewById(R.id.login_result_view);
        mProgressView = findViewById(R.id.login_progress_container);
        mLoginResult = findViewById(R.id.login_result);
        mRegisterbtn = findViewById(R.id.register_btn);
        mLoginFail = findViewById(R.id.login_fail);

        loginManager= LoginManager.getInstance();
        // The manager is a shared instance; registering makes this activity the receiver of its
        // showData, noData and failed callbacks.
        loginManager.setDataResultListener(this);


        mLoginBtn = findViewById(R.id.login_btn);
        mLoginBtn.setOnHoverListener(buttonHoverListener);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();

            }
        });

        mRegisterbtn.setOnHoverListener(buttonHoverListener);
        mRegisterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NormalLoginActivity.this, RegisterActivity.class);
                // Request code 3 is matched in onActivityResult, where result code 4 from the
                // register screen closes this screen too.
                startActivityForResult(intent, 3);
            }
        });


        PackageManager pm = getPackageManager();
        try {
            // If this throws NameNotFoundException, the stack trace is only printed and
            // versionCode keeps its default 0.
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Both error labels are cleared first, so only errors from this attempt are shown. The checks
     * form an else-if chain, so only the first failure is reported and focused: an empty account,
     * then an account rejected by Util.isMobileNO, then a password of 4 or fewer characters. Only
     * when all three checks pass does the request go out.
     */
    private void attemptLogin() {
        mAccountError.setVisibility(View.GONE);
        mPasswordError.setVisibility(View.GONE);

        account = mAccountView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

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


        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            showProgress(true);
            Login(account, password);
        }
    }

    private boolean isPasswordValid(String password) {

        // Five or more characters pass: "abcde" is accepted and "abcd" is rejected.
        return password.length() > 4;
    }

    /**
     * Shows or hides the progress UI.
     */

    private void showProgress(final boolean show) {

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    private void Login(String userName, String password) {
        Log.i(TAG, "login");
        // The endpoint passes through UrlUtil.convertUrl before use, and the request carries the
        // version code read in onCreate.
        String url= UrlUtil.convertUrl(getApplicationContext(),"https://api.tvpay.example/lid/lidcloud/loginByPsw");
        loginManager.executeLogin(url, userName, password, versionCode,mContext);

    }

    /**
     * Mirrors pointer hover into the selected state so a hovered button draws as selected;
     * returning false leaves the event for the view's own handling.
     */
    private View.OnHoverListener buttonHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    view.setSelected(true);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE: // 7
                    if (!view.isSelected()) {
                        view.setSelected(true);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_EXIT: // 10
                    view.setSelected(false);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private View.OnKeyListener editTextOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View arg0, int keyCode, KeyEvent event) {
            // Consuming Enter in both fields means pressing it neither inserts anything nor
            // submits; in this class only the login button calls attemptLogin.
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                return true;
            } else {
                return false;
            }
        }
    };



    private View.OnFocusChangeListener editTextOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {

        }
    };

    /**
     * Created on the main thread during construction, so its messages are handled there. On what 1
     * it saves the login data through StvLIDTool, sends the "login" sync action, sets
     * Product.buyer_id to the submitted account, opens LenovoPayActivity and finishes this screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    Log.i(TAG,"show lenovo pay qrcode and save lenovoid values");
                    LoginData loginData=(LoginData)msg.obj;

                    StvLIDTool.saveLenovoIdValues(mContext,loginData);
                    StvLIDTool.sendSynchAction(mContext,"login");
                    Product.buyer_id=account;
                    Intent intent = new Intent(NormalLoginActivity.this, LenovoPayActivity.class);
                    startActivity(intent);
                    finish();

                    break;
                default:
                    break;
            }
        }
    };

    private void changeView(boolean isSuccess, String mesg,LoginData loginData) {
        showProgress(false);
        if (isSuccess) {
            Log.i(TAG, "show login success");
            // Result code 2 is set before the handoff, so that when this activity finishes, the
            // screen that started it for a result sees a completed login.
            finishResultActivity();
            mLoginContainerView.setVisibility(View.GONE);
            mLoginResultContainer.setVisibility(View.VISIBLE);
            mLoginResult.setText(account + getString(R.string.has_login));
            Message message=Message.obtain();
            message.obj=loginData;
            message.what=1;
            // Navigation is posted to mHandler, which runs it on the main thread after this call
            // returns.
            mHandler.sendMessage(message);




        }else {
            Log.i(TAG, "show login fail");
            checkFailMessage(mesg);
        }

    }

    private void checkFailMessage(String resultMarkString) {

        Toast.makeText(mContext, resultMarkString, Toast.LENGTH_LONG).show();

    }

    private void finishResultActivity() {
        Intent i = new Intent();
        // Only sets the result; this activity still has to finish on its own before the caller
        // receives code 2.
        setResult(2, i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"normalLoginActivity onActivityResult requestCode:"+requestCode+";;resultCode:"+resultCode);
        // Request 3 is the register screen; result 4 from it ends this screen as well and reports
        // result 2 to this screen's own caller.
        if (requestCode==3&&resultCode==4){
            Log.i(TAG,"normalLoginActivity finish");
            finishResultActivity();
            finish();
        }
    }

    @Override
    public void showData(Object loginData) {
        LoginData data=(LoginData)loginData;
        if (data!=null){

            Log.i(TAG,"normalLoginActivity showData "+data.getData());

            // Success needs the status to be exactly "success" and a non-null payload. Anything
            // else, including a null status, is treated as a failure, and its message is shown as
            // a toast.
            if ("success".equals(data.getStatus())&& data.getData() != null){

                changeView(true, data.getMessage(),data);

            }else {
                changeView(false, data.getMessage(),data);
            }
        }else {
            // A null result still hides the progress view so the form can be used again.
            showProgress(false);
            Toast.makeText(mContext, R.string.vod_login_unknown_error, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void noData() {

    }

    @Override
    public void failed(String failReason, int responseCode, String responseMessage) {
        // Request failures end the same way: the progress view is hidden and failReason is shown
        // as a toast.
        showProgress(false);
        Toast.makeText(mContext, failReason, Toast.LENGTH_LONG).show();
    }
}
