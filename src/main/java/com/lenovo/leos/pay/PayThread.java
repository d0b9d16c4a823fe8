/*
 * Worker thread for the older pay call: it appends &d_payflag=01 to the caller's string, e.g.
 * "a=1" becomes "a=1&d_payflag=01", and calls mIPayService.pay with the caller's IPayObserver,
 * which receives the result directly. Afterwards it posts code 1 to mHandler to dismiss the
 * dialog. A dead binder forces both services closed, waits 200 ms, spends one service_conn unit
 * and reruns LepayServiceConnectionUtil.pay with the unflagged string while the counter stays
 * above zero, otherwise reports PAY_0100; other remote errors report PAY_9999.
 */
package com.lenovo.leos.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

class PayThread extends Thread {
	final PayConnectionObserver outer;
	private final String paramString;
	private final IPayObserver observer;
	private final Context context;
	PayThread(PayConnectionObserver outer, String paramString, IPayObserver observer, Context c) {
		this.outer=outer;
		this.paramString = paramString;
		this.observer = observer;
		this.context = c;
	}
	public void run() {
		String newparamString = new String(paramString);
		newparamString += "&d_payflag=01";
		try {
			Log.i("PK_PAYMENT", "=======LepayServiceConnectionUtil==before call service:"+String.valueOf(observer));
			LepayServiceConnectionUtil.mIPayService.pay(newparamString, this.observer);
			Message m = new Message();
			m.what = 1;
			Bundle bundle=new Bundle();
			bundle.putString("key_Object", "pay");
			m.setData(bundle);
			LepayServiceConnectionUtil.mHandler.sendMessage(m);
		} catch (DeadObjectException e1) {
			LepayServiceConnectionUtil.mHandler.sendEmptyMessage(1);
        	LepayServiceConnectionUtil.forceCloseServiceConnection(context);
			try {Thread.sleep(200); } catch (InterruptedException e) {}
			LepayServiceConnectionUtil.service_conn--;
			if(LepayServiceConnectionUtil.service_conn > 0){
				LepayServiceConnectionUtil.mPayService = null;
				LepayServiceConnectionUtil.pay(context,paramString,observer);
			}
			else
				LepayServiceConnectionUtil.callback(observer, "PAY_0100");
		} catch (RemoteException e) {
			Log.i("PK_LEPAYMENT", "Remote Error:" + e.getMessage());
			LepayServiceConnectionUtil.mHandler.sendEmptyMessage(1);
			LepayServiceConnectionUtil.callback(observer, "PAY_9999");
		}

	}
}
