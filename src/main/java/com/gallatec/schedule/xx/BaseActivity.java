/*
 * Base activity whose lifecycle hooks give each subclass shared setup. onCreate keeps the screen
 * on, adds the activity to the shared Consts.mActivity list, and registers a home-key receiver and
 * a connectivity receiver. onDestroy undoes both registrations and removes the list entry, so the
 * two methods must stay paired. Key presses go to two dispatchers before default handling.
 */
package com.gallatec.schedule.xx;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.gallatec.schedule.xx.receiver.HomeKeyEventReceiver;
import com.gallatec.schedule.xx.receiver.NetworkChangeReceiver;
import com.gallatec.schedule.xx.util.Consts;
import com.gallatec.schedule.xx.util.CrashHandler;
import com.gallatec.schedule.xx.util.Efkey;
import com.gallatec.schedule.xx.util.FileUtil;
import com.gallatec.schedule.xx.util.ManifestConfig;
import com.gallatec.schedule.xx.util.debugKey;
import com.gallatec.schedule.xx.view.Logger;
import com.google.gson.Gson;

import java.io.File;

/**
 * Activity基类，有共同的方法或者代码提取至此并集成所有Activity
 * 
 */
public class BaseActivity extends Activity{
	public Activity mActivity;
	Gson mGson;
	HomeKeyEventReceiver mHomeReceiver;
	NetworkChangeReceiver mNetworkReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ManifestConfig.setApplicationInfo(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mActivity = this;
		// 实例化参数
		mGson = new Gson();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
		super.onCreate(savedInstanceState);
		// Shared list entry; it stays until the matching remove in onDestroy.
		Consts.mActivity.add(mActivity);
		mHomeReceiver = new HomeKeyEventReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast the home-key receiver listens to.
		this.registerReceiver(mHomeReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		mNetworkReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkReceiver, filter); // 设置网络监听
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers come from onCreate; Android throws IllegalArgumentException when
		// unregistering a receiver that was never registered.
		unregisterReceiver(mHomeReceiver);
		unregisterReceiver(mNetworkReceiver);
		Consts.mActivity.remove(mActivity);
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		Logger.e("onkeydown");
		// Efkey and debugKey each see every key-down event, then the platform default result from
		// super is returned.
		Efkey.dispatchKeyEvent(event, mActivity);
		debugKey.dispatchKeyEvent(event, mActivity);
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * 处理异常
	 */
	public void initException() {
		if (FileUtil.ExistSDCard()) {// 是否存在SD卡
			File file = new File("mnt/sdcard/edufound_log/");
			if (!file.exists())
				file.mkdirs();
			// When FileUtil.getlist reports more than 1 for the folder, the whole log folder is
			// deleted recursively.
			if(file != null && FileUtil.getlist(file) > 1L){
				FileUtil.RecursionDeleteFile(file);
			}
			// The crash handler is set up only when an SD card is present; otherwise nothing is
			// installed.
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
	}
}
