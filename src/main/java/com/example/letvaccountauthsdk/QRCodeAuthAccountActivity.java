/*
 * Shows a QR code for account sign-in and polls until the sign-in is confirmed. Each onResume asks
 * the SDK manager for a new key and image URL. The key is kept in qrKey, and the image is loaded
 * through LoadImageTask. Once the image is on screen, a check runs three seconds later on the
 * handler. A failed check schedules the next one, while a successful one passes the returned value
 * to the SDK's auth-code callback with code 0 and closes the screen. The paused flag and the
 * cancels in onPause and onStop stop checks while the screen is away.
 */
package com.example.letvaccountauthsdk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.letv.core.R;
import com.quadatec.accountauthsdk.LetvAccountAuthSDK;
import com.quadatec.accountauthsdk.LetvAothSDKManager;
import com.quadatec.accountauthsdk.MResource;
import com.quadatec.accountauthsdk.Utils;
import com.quadatec.accountauthsdk.transport.CheckQRImageTask;
import com.quadatec.accountauthsdk.transport.CreateQRImageTask;
import com.quadatec.accountauthsdk.transport.LoadImageTask;

public class QRCodeAuthAccountActivity extends Activity{
	private ImageView qrImage;
	/**
	 * Key of the QR code now on screen; it is replaced on each successful image request and read
	 * by every check.
	 */
	private String qrKey = null;
	/**
	 * Makes the first request after creation silent; later requests, one per resume, show the
	 * refresh toast.
	 */
	private boolean isFirstRequest = true;
	private long lastBackPressTime = 0;
	/** Set from onPause to onResume: no check is scheduled while the screen is away. */
	private boolean paused = false;
	/**
	 * Built with the activity on the main thread, so the checks are posted to that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	private Runnable checkQRRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The key is read when the check runs, so a check scheduled before a new key arrived
			// still sends the newest one.
			String key = qrKey;
			Log.i("QRCodeAuthAccountActivity","======CheckQRImage==input key value====="+key);
			LetvAothSDKManager.CheckQRImage(QRCodeAuthAccountActivity.this, key,
					LetvAccountAuthSDK.appid,LetvAccountAuthSDK.appsecret,
					checkQRImageCallback);
		}
	};
	
	private void initViews() {
		qrImage = (ImageView) findViewById(MResource.getResoure(this, "id", "html5_qrcode_image", false, R.id.html5_qrcode_image));
	}
	
	private void requestQRImage() {
		if(isFirstRequest) {
			isFirstRequest = false;
		} else {
			Toast.makeText(this,getString(MResource.getResoure(this, "string", "toast_qrcode_update", false, R.string.toast_qrcode_update)) , Toast.LENGTH_SHORT).show();
		}
		if(LetvAothSDKManager.GetQRImageUrl(QRCodeAuthAccountActivity.this,
				LetvAccountAuthSDK.appid, LetvAccountAuthSDK.appsecret,
				qrImageGotCallback)) {
			
		}
	}
	
	private void scheduleQRCheck() {
		if(!paused) {
			// Only one check is pending at a time, whichever callback schedules it.
			cancelQRCheck();
			// 3000 ms separate a shown image or a failed check from the next check.
			handler.postDelayed(checkQRRunnable,3000);
		}
	}
	
	private void cancelQRCheck() {
		handler.removeCallbacks(checkQRRunnable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getResoure(this, "layout", "qrcode_auth_activity", false, R.layout.qrcode_auth_activity));
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first press always passes because lastBackPressTime starts at 0; after that,
			// presses within 1000 ms of the last report are not reported again. The key still goes
			// to super, which closes the activity by default.
			if (System.currentTimeMillis() - lastBackPressTime > 1000) {
				if(LetvAccountAuthSDK.mGetAuthCodeCallback != null) {
					Log.i("QRCodeAuthAccountActivity","==KEYCODE_BACK == = get code fail======");
					// 20104 with an empty value is what the caller receives when the user backs
					// out.
					LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(20104, "");
				}
				lastBackPressTime = System.currentTimeMillis();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		cancelQRCheck();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Each resume fetches a fresh key and image; polling restarts only once that image has
		// loaded.
		requestQRImage();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		cancelQRCheck();
	}
	

	CreateQRImageTask.QRImageGotCallback qrImageGotCallback = new CreateQRImageTask.QRImageGotCallback() {
		
		@Override
		public void onQRImageGot(boolean isSuccess, int resultCode,
				String key, String url) {
			if(isSuccess) {
				// Stored before the image loads, so every later check uses this key.
				qrKey = key;
				Log.i("qr_debug","=====qrcode image url======"+url +"=====qrcode key======="+key);
				// The MD5 of the URL is passed to LoadImageTask as the image's key.
				new LoadImageTask(QRCodeAuthAccountActivity.this, Utils.getMd5(url), 
						url,loadImageCallback).execute();
			} else {
				Toast.makeText(QRCodeAuthAccountActivity.this, getString(MResource.getResoure(QRCodeAuthAccountActivity.this, "string", "toast_qrcode_create_failed", false, R.string.toast_qrcode_create_failed)), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	LoadImageTask.LoadImageCallback loadImageCallback = new LoadImageTask.LoadImageCallback() {
		
		@Override
		public void onImageLoaded(String imageMd5, Drawable drawable,String path) {
			if(drawable == null || TextUtils.isEmpty(imageMd5)) {
				qrImage.setImageResource(R.layout.abc_action_bar_title_item);
				Toast.makeText(QRCodeAuthAccountActivity.this, getString(MResource.getResoure(QRCodeAuthAccountActivity.this, "string", "toast_qrcode_create_failed", false, R.string.toast_qrcode_create_failed)), Toast.LENGTH_SHORT).show();
			} else {
				qrImage.setImageDrawable(drawable);
				// Polling starts only after a drawable is shown; a failed load leaves no check
				// scheduled.
				scheduleQRCheck();		
			}
		}
	};
	
	CheckQRImageTask.CheckQRImageCallback checkQRImageCallback = new CheckQRImageTask.CheckQRImageCallback() {
		
		@Override
		public void onQRImageChecked(boolean isSuccess, int resultCode, String value) {
			if(isSuccess) {
				if(LetvAccountAuthSDK.mGetAuthCodeCallback != null) {
					Log.i("QRCodeAuthAccountActivity","== mCheckQRImageCallback == = success======");
					// The checked value goes out as the auth code; the screen closes only when a
					// callback is registered.
					LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(0, value);
					finish();
				}
			}else {
				// Any failure, whatever its resultCode, keeps polling every three seconds until
				// the screen pauses or stops.
				scheduleQRCheck();
			}
		}
	};
	
}
