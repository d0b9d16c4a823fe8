/*
 * Initialises TVPayment in every process and IntermodalFacade, with debug mode off, only in the
 * main process, then installs MultiDex before calling the framework's onCreate.
 */
package com.gallatec.schedule.xx.application;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.letv.core.utils.ApplicationUtils;
import com.letv.tvos.intermodal.IntermodalFacade;
import com.xmxgame.pay.TVPayment;

public class BaseApplication extends  MultiDexApplication {
	@Override
    public void onCreate() {
		TVPayment.init(this, "YOUR_TVPAY_APP_ID", "YOUR_TVPAY_APP_KEY");
		if (ApplicationUtils.isMainProcess(this)) {
			new IntermodalFacade().setDebugMode(false);
			new IntermodalFacade().initWithKeys(this, "YOUR_LE_APP_ID","YOUR_LE_APP_KEY");
		}
		MultiDex.install(getApplicationContext());
		super.onCreate();
	}
	
}
