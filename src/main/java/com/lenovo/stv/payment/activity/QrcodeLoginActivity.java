/*
 * Shows a QR code for signing in from a phone and polls the server until the scan login completes,
 * then moves on to the payment screen. onCreate draws the code and registers this activity with
 * QrcodeManager. onResume starts a three-second polling timer and onPause disposes it, so polling
 * runs only while the screen is in the foreground. A successful status arrives in showData, which
 * stops polling and posts to mHandler to store the login, set the buyer and start
 * LenovoPayActivity. The button opens password login instead, and a completed login there closes
 * this screen.
 */
package com.lenovo.stv.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.datamanager.QrcodeManager;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.lenovo.stv.payment.models.LoginData;
import com.lenovo.stv.payment.models.Product;
import com.lenovo.stv.payment.utils.QRCodeEncoder;
import com.lenovo.stv.payment.utils.UrlUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class QrcodeLoginActivity extends Activity implements QrcodeManager.DataResultInterface {
    private static final String TAG =QrcodeLoginActivity.class.getSimpleName();
    private Context mContext;
    private QrcodeManager qrcodeManager;
    private ImageView qrcodeView;
    private Button normalLoginButton;
    private View mLoginContainerView;
    private View mLoginResultContainer;
    private TextView mLoginResult;
    /**
     * Holds the current polling subscription; it is replaced on every onResume and disposed on
     * pause or on success.
     */
    private Disposable observable;
    /**
     * Set from the user name in a successful scan response and used for the result label and for
     * Product.buyer_id.
     */
    private String account;
    private LenovoPayment.PayCallBack payCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenovo_qrcode);
        mContext = this;

        qrcodeView = (ImageView) findViewById(R.id.qrcode_login_img);
        mLoginContainerView = findViewById(R.id.qrcode_login_parent);
        mLoginResultContainer = findViewById(R.id.login_result_view);
        mLoginResult = findViewById(R.id.login_result);

        // The base URL ends in "?", so the sn and model parameters appended below follow it
        // directly; 225 is the size passed to the encoder.
        String url= UrlUtil.convertUrl(getApplicationContext(),"https://api.tvpay.example/lid/qrcode/mobile/login.html?");
        // get device name and serialnumber to mark
        Bitmap qrcodeBit = QRCodeEncoder.syncEncodeQRCode(url + "sn=" + Build.SERIAL + "&model=" + Build.MODEL, 225);
        qrcodeView.setImageBitmap(qrcodeBit);

        qrcodeManager = QrcodeManager.getInstance();
        qrcodeManager.setDataResultListener(this);


        normalLoginButton = (Button) findViewById(R.id.normal_login_btn);
        normalLoginButton.setOnHoverListener(buttonHoverListener);
        normalLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"startActivityResult");
                Intent intent = new Intent(QrcodeLoginActivity.this, NormalLoginActivity.class);
                // Request code 1 pairs with the check in onActivityResult; NormalLoginActivity
                // sets result 2 on success.
                startActivityForResult(intent, 1);
            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.i(TAG,"onResume");
        // Polling restarts on every return to the foreground, matching the disposal in onPause.
        checkQrcodeStatus();
    }

    private View.OnHoverListener buttonHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    view.setSelected(true);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (!view.isSelected()) {
                        view.setSelected(true);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    view.setSelected(false);
                    break;
                default:
                    break;
            }
            return false;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"requestCode:"+requestCode+";;;;;resultCode:"+resultCode);
        // Result 2 means the password login succeeded and has already moved on, so the QR screen
        // is closed too.
        if (requestCode==1&&resultCode==2){
            finish();

        }
    }

    private void checkQrcodeStatus() {
        Log.i(TAG,"checkQrcodeStatus");

         // interval first fires after 3 seconds and then every 3 seconds, counting 0, 1, 2 and so
         // on, off the main thread. Each tick issues one status request until the subscription is
         // disposed.
         observable = Observable.interval(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(@NonNull Long aLong) throws Exception {
               Log.i(TAG,"accept---:"+aLong);
                String url= UrlUtil.convertUrl(getApplicationContext(),"https://api.tvpay.example/lid/lidcloud/checkeScanLoginStatus");
                // The serial identifies this device, matching the sn placed in the QR code; _t
                // changes with each request, so every poll URL is unique.
                qrcodeManager.executeData(url + "?sn=" + Build.SERIAL + "&_t=" + System.currentTimeMillis());
            }
        });
    }

    private void disposeQrcodeCheck() {

      // The field is null before the first onResume, and disposing an already disposed
      // subscription has no further effect, so a success followed by onPause is fine.
      if (observable!=null){
          observable.dispose();
      }

    }


    /**
     * Bound to the main thread's looper. There it saves the login through StvLIDTool, sends the
     * "login" sync action, sets Product.buyer_id, opens LenovoPayActivity and finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    Log.i(TAG,"save lenovoid values");
                    LoginData loginData=(LoginData)msg.obj;
                    StvLIDTool.saveLenovoIdValues(mContext,loginData);
                    StvLIDTool.sendSynchAction(mContext,"login");
                    Log.i(TAG,"show lenovo pay qrcode");
                    Product.buyer_id=account;
                    Intent intent = new Intent(QrcodeLoginActivity.this, LenovoPayActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void changeView(boolean isSuccess, String mesg,LoginData loginData) {
        if (isSuccess) {
            Log.i(TAG, "show login success");
            // Polling stops first, so no further status requests are sent once a login has been
            // accepted.
            disposeQrcodeCheck();

            mLoginContainerView.setVisibility(View.GONE);
            mLoginResultContainer.setVisibility(View.VISIBLE);
            mLoginResult.setText(account + getString(R.string.has_login));
            Message message=Message.obtain();
            message.obj=loginData;
            message.what=1;
            mHandler.sendMessage(message);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
        disposeQrcodeCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"onDestroy");
    }

    @Override
    public void showData(Object userInfo) {
        Log.i(TAG,"showData");
        LoginData data = (LoginData) userInfo;
        // Only a non-null result with status "success" and a payload counts; anything else is
        // ignored, and the timer simply polls again.
        if (data!=null&&data.getStatus() != null && data.getStatus().equals("success") && data.getData() != null) {
            account = data.getData().getUserInfo().getUserName();
            changeView(true, data.getMessage(),data);

        }


    }

    @Override
    public void noData() {

    }

    /**
     * Failed polls are ignored; the next timer tick sends a new request.
     */
    @Override
    public void failed(String failReason, int responseCode, String responseMessage) {
    }

    @Override
    public void onBackPressed() {
        // super closes the screen, and then the payment callback registered with LenovoPayment, if
        // any, is told the payment failed, with code 1.
        super.onBackPressed();
        String failedMsg="It hasn't been paid yet.";
        payCallBack = LenovoPayment.getInstance().getPayCallBack();
        if (payCallBack!=null){
            payCallBack.onPayFail(1,failedMsg);
        }
    }
}
