/*
 * Bridges callers to two remote payment services bound from the push engine package: mPayService
 * serves payment, getBalance, reCharge and queryOrderInfo, while mIPayService serves the older pay
 * call. Each request validates its arguments, stores an InvokeContext under its business name in
 * contexts, checks the binding and the ST token, shows a progress dialog and makes the remote call
 * on a worker thread. Results come back through the shared ILepayRPCObserverimpl, are posted to
 * handler, and returnInvoker turns them into model objects for the stored observer. mHandler
 * dismisses the dialog, and a dead binder triggers a forced unbind and a bounded retry counted by
 * service_conn. Callers must bind with openServiceConnection before issuing requests, because pay
 * is the only request here that starts a bind itself.
 */
package com.lenovo.leos.pay;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.leos.pay.model.AccountResult;
import com.lenovo.leos.pay.model.ErrorCodeResult;
import com.lenovo.leos.pay.model.PaymentResult;
import com.lenovo.leos.push.PsAuthenServiceL;

import java.util.HashMap;

public class LepayServiceConnectionUtil {
	/**
	 * Holds only the most recently shown dialog; each showProgressDialog call replaces the
	 * reference, and mHandler code 1 dismisses whatever it points to at that moment.
	 */
	private static ProgressDialog mProgressDialog;
	private static final String PAYMENT = "payment";
	private static final String QUERYORDERINFO = "queryOrderInfo";
	private static final String GETBALANCE = "getBalance";
	private static final String RECHARGE = "reCharge";
	private static final String PAY = "pay";
	private static final String TAG = "PK_LEPAYMENT";
	/**
	 * Set by mNewConnection once bound and cleared on disconnect or forced close; the four
	 * new-service requests answer PAY_0100 while it is null.
	 */
	static ILepayService mPayService = null;
	static IPayService mIPayService = null;//old
	/**
	 * Read by every new-service request before it shows its dialog; changed through
	 * setShowProcessDialog.
	 */
	static boolean SHOW_PROCESS_DIALOG = true;
	/**
	 * Passed to getStData to select which token getST fetches.
	 */
	private static final String RID="appstore.lps.lenovo.com";
	private static final String PUSHENGINE_PACKAGE = "com.lenovo.leos.pushengine";
	/**
	 * Returns the token PsAuthenServiceL holds for RID, or null for a null context; a null result
	 * makes requests fail with PAY_1800 before any remote call.
	 */
	static String getST(Context c){
		if(c == null)
			return null;
		return PsAuthenServiceL.getStData(c, RID, false);
	}
	/**
	 * Retry budget shared by all request kinds and by PayThread: each dead-binder failure
	 * decrements it and retries only while it stays above zero, so starting from 3 the first two
	 * failures retry and the third reports PAY_0100.
	 */
	static int service_conn=3;
	//保存每一次调用的请求上下文
	public static HashMap<String,InvokeContext> contexts=new HashMap<String, InvokeContext>();
	public static ILepayRPCObserverimpl iLepayRPCObserverimpl;
	/**
	 * 得到一个ILepayRPCObserverimpl对象
	 */
	public static ILepayRPCObserverimpl getILepayRPCObserverimpl() {
		// Lazily creates one instance that every request hands to the remote service, so all
		// results funnel through the same getResult.
		if(iLepayRPCObserverimpl!=null){
			return iLepayRPCObserverimpl;
		}else{
			iLepayRPCObserverimpl=new ILepayRPCObserverimpl();
			return iLepayRPCObserverimpl;
		}
	}
	//查询结果实现类
	private static class ILepayRPCObserverimpl extends ILepayRPCObserver.Stub{
		@Override
		public void getResult(String business_Name, String key_Object,
				String resultString) throws RemoteException {
			//获取到结果后，发送通知
			Log.i(TAG, "ILepayRPCObserverimpl.getResult is invoked and then sendMessage.  business_Name:"+business_Name+",key_Object:"+key_Object+",resultString:"+resultString);
			// Called by the remote service over Binder, so instead of calling the observer here it
			// copies the three strings into a Bundle and posts a RETURN_INVOKER message; the
			// observer then runs on handler's thread.
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("business_Name", business_Name);
			bundle.putString("key_Object", key_Object);
			bundle.putString("resultString", resultString);
			msg.setData(bundle);
			msg.what=RETURN_INVOKER;//此Message交由handler执行
			handler.sendMessage(msg);
		}
	}
	/**
	 * 由handler调用，将结果分发给原始请求的观察者
	 * @param bundle 包含business_Name、key_Object和resultString字段
	 */
	private static void returnInvoker(Bundle bundle){
		Log.i(TAG, "LepayServiceConnectionUtil.returnInvoker invoke");
		//拿到返回值
		String business_Name=bundle.getString("business_Name");
		String key_Object=bundle.getString("key_Object");
		String resultString=bundle.getString("resultString");
		//根据key_Object从集合中拿到原始请求
		InvokeContext inContext=contexts.get(key_Object);
		Log.i(TAG, "business_Name:"+business_Name+",key_Object:"+key_Object+",resultString:"+resultString+",context"+inContext);
		// A result whose key has no stored context is logged and dropped.
		if(inContext!=null){
			ILepayObserver ilepayObserver = inContext.getObserver();
			// Any result containing "LPW" anywhere is reported as error PAY_0101 with status F
			// instead of being parsed.
			if(resultString.indexOf("LPW")>=0){
				ErrorCodeResult errorModel = new ErrorCodeResult();
				errorModel.setError_code("PAY_0101");
				errorModel.setStatus("F");
				ilepayObserver.getResult(errorModel);
			}else{
				// Picks the model by business name: payment and queryOrderInfo parse into
				// PaymentResult, getBalance into AccountResult, and reCharge keeps the raw string
				// in a BasePaymentModel; any other name leaves basePayment null and the observer
				// is not called. For example "getBalance" with a result lacking LPW yields an
				// AccountResult.
				BasePaymentModel basePayment = null;
				if(PAYMENT.equals(business_Name)){
					basePayment = new PaymentResult(resultString);
				}else if(QUERYORDERINFO.equals(business_Name)){
					basePayment = new PaymentResult(resultString);
				}else if(GETBALANCE.equals(business_Name)){
					basePayment = new AccountResult(resultString);
				}else if(RECHARGE.equals(business_Name)){
					basePayment = new BasePaymentModel();
					basePayment.setBaseResult(resultString);
				}
				if(basePayment != null)
					ilepayObserver.getResult(basePayment);
			}
		}
	}
	/**
	 * Message codes for handler; mHandler has its own code 1, independent of handler's case 1.
	 */
	private static final int REDO_REQUEST=10;
	private static final int RETURN_INVOKER=11;
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that first
	 * initializes this class, which is where observers receive their results.
	 */
	private static Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage msg.what:"+msg.what);
			switch (msg.what) {
			case REDO_REQUEST:
				//拿到本次请求的上下文
				redoRequest(msg.getData());
				break;
			case RETURN_INVOKER:
				returnInvoker(msg.getData());
				break;
			// Shows PsAuthenServiceL's last error string as a toast, using the context stored
			// under the bundle's key_Object.
			case 1:
				//根据key_Object拿到请求上下文
				InvokeContext inContext=contexts.get(msg.getData().getString("key_Object"));
				//发送错误提示
				Toast.makeText(inContext.getContext(), PsAuthenServiceL.getLastErrorString(), Toast.LENGTH_SHORT).show();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 重新调用请求
	 * @param bundle 其中的methodName字段代表要重新请求的方法名称，key_Object字段用于取得重新请求时需要使用的上下文
	 */
	private static void redoRequest(Bundle bundle){
		String key_Object=bundle.getString("key_Object");
		//根据key_Object从集合中拿到原始请求
		InvokeContext inContext=contexts.get(key_Object);
		String methodName=bundle.getString("methodName");
		// Needs a stored context and a non-empty methodName; a null methodName passes this check
		// but matches no branch, so nothing is resent. The redo reuses the stored arguments, and
		// pay takes the stored IPayObserver instead of the ILepayObserver.
		if(inContext!=null&&!"".equals(methodName)){
			//根据method字段判定此方法名称的请求需要重新发送
			if(PAYMENT.equals(methodName)){
				Log.i(TAG, PAYMENT+" is redo");
				payment(inContext.getContext(), inContext.getAppid(), inContext.getEvtid(), inContext.getParamString(),inContext.getObserver());
			}else if(GETBALANCE.equals(methodName)){
				Log.i(TAG, GETBALANCE+" is redo");
				getBalance(inContext.getContext(), inContext.getAppid(), inContext.getEvtid(), inContext.getParamString(), inContext.getObserver());
			}else if(RECHARGE.equals(methodName)){
				Log.i(TAG, RECHARGE+" is redo");
				reCharge(inContext.getContext(), inContext.getAppid(), inContext.getEvtid(), inContext.getParamString(),inContext.getObserver());
			}else if(QUERYORDERINFO.equals(methodName)){
				Log.i(TAG, QUERYORDERINFO+" is redo");
				queryOrderInfo(inContext.getContext(), inContext.getAppid(), inContext.getEvtid(), inContext.getParamString(), inContext.getObserver());
			}else if(PAY.equals(methodName)){
				Log.i(TAG, PAY+" is redo");
				pay(inContext.getContext(), inContext.getParamString(),inContext.getiPayObserver());
			}
		}
	}
	/**
	 * Reports a failure as an ErrorCodeResult with status F; exceptions, including the one raised
	 * when observer is null after a failed argument check, are only logged.
	 */
	private static void callback(ILepayObserver observer,String errorCode){
		try {
			Log.i(TAG, "+++++++++++callback:" + errorCode);
			ErrorCodeResult result = new ErrorCodeResult();
			result.setError_code(errorCode);
			result.setStatus("F");
			observer.getResult(result);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}		
	}
	/**
	 * Delivers the bare error code to the older IPayObserver on a new thread, so the caller does
	 * not block on the remote call; a RemoteException is only logged.
	 */
	static void callback(final IPayObserver resultInfo,final String errorCode){
		new Thread(){
			@Override
			public void run() {
				try {
					resultInfo.payResult(errorCode);
				} catch (RemoteException e) {
					Log.e(TAG, e.toString());
					return;
				}
			}
		}.start();
	}
	/**
	 * Code 1 dismisses the progress dialog; worker threads post it here so the dialog is touched
	 * on this handler's thread.
	 */
	static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(mProgressDialog != null)
					mProgressDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};	
	/**
	 * Asks the new service for the account balance. Checks run in this order, each ending the
	 * request: null arguments or empty strings give PAY_0102, a missing push engine package or
	 * unbound service gives PAY_0100, a null token gives PAY_1800, and a failure while showing the
	 * dialog or starting the thread gives PAY_0105.
	 */
	public static void getBalance(final Context context, final String app_id, final String evt_id, final String paramString, final ILepayObserver observer){
        Log.i(TAG, "++++++++++++++pay lib getBalance is invoked");
		Log.i(TAG,"app_id:"+app_id+",evt_id:"+evt_id+",paramString:"+paramString+",");

		if(context == null || app_id == null || evt_id == null || paramString == null || observer == null){
			Log.i(TAG,"payment some parameters is error --> app_id:"+app_id+",evt_id:"+evt_id+",paramString:"+paramString+",");
			callback(observer,"PAY_0102");
			return;
		}
		if("".equals(app_id)||"".equals(evt_id)||"".equals(paramString)){
			Log.i(TAG,"payment some parameters is error --> app_id:"+app_id+",evt_id:"+evt_id+",paramString:"+paramString+",");
			callback(observer,"PAY_0102");
			return ;
		}
		//得到需要存储的当前上下文
		InvokeContext context1=new InvokeContext();
		context1.setContext(context);
		context1.setAppid(app_id);
		context1.setEvtid(evt_id);
		context1.setParamString(paramString);
		context1.setObserver(observer);
		//以当前请求的id为key，将请求上下文存入集合
		contexts.put(GETBALANCE, context1);

		//检查推送引擎是否已安装
		try {
			// getResourcesForApplication throws when the package is not installed, and that
			// exception is the only signal used here.
			context.getPackageManager().getResourcesForApplication("com.lenovo.leos.pushengine");
		} catch (Exception e) {
			e.printStackTrace();
			callback(observer,"PAY_0100");
			return;
		}
		if(mNewConnection == null ||  mPayService == null){
        	Log.i(TAG,"getBalanceInfo --> ServiceConnection is no Connection");
			callback(observer,"PAY_0100");
        	return;
        }
		else if(getST(context) == null){
			callback(observer, "PAY_1800");
        	return;
		}
		try {
			if(SHOW_PROCESS_DIALOG)
				showProgressDialog(context,"\u6b63\u5728\u83b7\u53d6\u8d26\u6237\u4f59\u989d\uff0c\u8bf7\u7a0d\u5019...");
			// The remote call runs off the calling thread; the worker only posts dialog dismissal
			// to mHandler, while the actual result arrives later through the shared
			// ILepayRPCObserverimpl.
			new Thread(){
				public void run() {
					try {
						// The request string is paramString with both ids appended, e.g. "a=1",
						// "A" and "E" become "a=1&app_id=A&evt_id=E".
						mPayService.getBalance(GETBALANCE,paramString+"&app_id="+app_id+"&evt_id="+evt_id,getILepayRPCObserverimpl());
						Message m = new Message();
						m.what = 1;
						Bundle bundle=new Bundle();
						bundle.putString("key_Object", "getBalance");
						m.setData(bundle);
						mHandler.sendMessage(m);
					} catch (DeadObjectException e1) {
						mHandler.sendEmptyMessage(1);
                    	forceCloseServiceConnection(context);
        				try {Thread.sleep(200); } catch (InterruptedException e) {}
            			service_conn--;
            			if(service_conn > 0){
                        	mPayService = null;
    						getBalance(context, app_id, evt_id, paramString, observer);
            			}
            			else{
            				callback(observer,"PAY_0100");
            			}
					} catch (Exception e) {
						Log.i(TAG,"Remote Error:"+e.getMessage());
						mHandler.sendEmptyMessage(1);
						callback(observer,"PAY_9999");
					}
				}
			}.start();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			callback(observer,"PAY_0105");
		}
	}
	/**
	 * 充值接口
	 */
	public static void reCharge(final Context context, final String app_id, final String evt_id, final String paramString, final ILepayObserver observer){
		// Same flow as getBalance, calling reCharge on the new service with the context stored
		// under RECHARGE.
		Log.i(TAG, "++++++++++++++pay lib reCharge is invoked");
		Log.i(TAG,"app_id:"+app_id+",evt_id:"+evt_id+",paramString:"+paramString+",");
		if(context == null || app_id == null || evt_id == null || paramString == null || observer == null){
			Log.i(TAG,"payment some parameters is error --> app_id:"+app_id+",evt_id:"+evt_id+",paramString:"+paramString+",");
			callback(observer,"PAY_0102");
			return;
		}
		if("".equals(app_id)||"".equals(evt_id)||"".equals(paramString)){
			Log.i(TAG,"payment some parameters is error --> app_id:"+app_id+",evt_id:"+evt_id+",paramString:"+paramString+",");
			callback(observer,"PAY_0102");
			return ;
		}
		//得到需要存储的当前上下文
		InvokeContext context1=new InvokeContext();
		context1.setContext(context);
		context1.setParamString(paramString);
		context1.setObserver(observer);
		context1.setAppid(app_id);
		context1.setEvtid(evt_id);
		//以当前请求的id为key，将请求上下文存入集合
		contexts.put(RECHARGE, context1);

		//检查推送引擎是否已安装
		try {
			context.getPackageManager().getResourcesForApplication("com.lenovo.leos.pushengine");
		} catch (Exception e) {
			e.printStackTrace();
			callback(observer,"PAY_0100");
			return;
		}
		if(mNewConnection == null ||  mPayService == null){
        	Log.i(TAG,"recharge --> ServiceConnection is no Connection");
			callback(observer,"PAY_0100");
        	return;
        }
		else if(getST(context) == null){
			callback(observer, "PAY_1800");
        	return;
		}
		try {
			if(SHOW_PROCESS_DIALOG)
				showProgressDialog(context,"\u6b63\u5728\u8fdb\u5165\u5145\u503c\uff0c\u8bf7\u7a0d\u5019...");
			new Thread(){
				public void run() {
					try {
						mPayService.reCharge(RECHARGE,paramString+"&app_id="+app_id+"&evt_id="+evt_id,getILepayRPCObserverimpl());
						Message m = new Message();
						m.what = 1;
						Bundle bundle=new Bundle();
						bundle.putString("key_Object", "reCharge");
						m.setData(bundle);
						mHandler.sendMessage(m);
					} catch (DeadObjectException e1) {
						mHandler.sendEmptyMessage(1);
                    	forceCloseServiceConnection(context);
        				try {Thread.sleep(200); } catch (InterruptedException e) {}
            			service_conn--;
            			if(service_conn > 0){
                        	mPayService = null;
    						reCharge(context, app_id, evt_id, paramString, observer);
            			}
            			else{
            				callback(observer,"PAY_0100");
            			}
					} catch (Exception e) {
						Log.i(TAG,"Remote Error:"+e.getMessage());
						mHandler.sendEmptyMessage(1);
						callback(observer,"PAY_9999");
					}
				}
			}.start();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			callback(observer,"PAY_0105");
		}
	}
	public static void payment(final Context context, final String app_id, final String evt_id, final String paramString, final ILepayObserver observer){
		// Same flow as getBalance, calling payment on the new service with the context stored
		// under PAYMENT.
		Log.i(TAG, "++++++++++++++pay lib payment is invoked");
		Log.i(TAG,"app_id:"+app_id+",evt_id:"+evt_id+",paramString:"+paramString+",");
		if(context == null || app_id == null || evt_id == null || paramString == null || observer == null){
			Log.i(TAG,"payment some parameters is error --> app_id:"+app_id+",evt_id:"+evt_id+",paramString:"+paramString+",");
			callback(observer,"PAY_0102");
			return;
		}
		if("".equals(app_id)||"".equals(evt_id)||"".equals(paramString)){
			Log.i(TAG,"payment some parameters is error --> app_id:"+app_id+",evt_id:"+evt_id+",paramString:"+paramString+",");
			callback(observer,"PAY_0102");
			return ;
		}
		//得到需要存储的当前上下文
		InvokeContext context1=new InvokeContext();
		context1.setContext(context);
		context1.setAppid(app_id);
		context1.setEvtid(evt_id);
		context1.setParamString(paramString);
		context1.setObserver(observer);
		//以当前请求的id为key，将请求上下文存入集合
		contexts.put(PAYMENT, context1);

		//检查推送引擎是否已安装
		try {
			context.getPackageManager().getResourcesForApplication("com.lenovo.leos.pushengine");
		} catch (Exception e) {
			e.printStackTrace();
			callback(observer,"PAY_0100");
			return;
		}
		if(mNewConnection == null ||  mPayService == null){
        	Log.i(TAG,"payment --> ServiceConnection is no Connection");
			callback(observer,"PAY_0100");
        	return;
        }
		else if(getST(context) == null){
			callback(observer, "PAY_1800");
        	return;
		}
		try {
			if(SHOW_PROCESS_DIALOG)
				showProgressDialog(context,"\u6b63\u5728\u652f\u4ed8\uff0c\u8bf7\u7a0d\u5019...");
			new Thread(){
				public void run() {
					try {
						mPayService.payment(PAYMENT,paramString+"&app_id="+app_id+"&evt_id="+evt_id,getILepayRPCObserverimpl());
						Message m = new Message();
						m.what = 1;
						Bundle bundle=new Bundle();
						bundle.putString("key_Object", "payment");
						m.setData(bundle);
						mHandler.sendMessage(m);
					} catch (DeadObjectException e1) {
						mHandler.sendEmptyMessage(1);
                    	forceCloseServiceConnection(context);
        				try {Thread.sleep(200); } catch (InterruptedException e) {}
            			service_conn--;
            			if(service_conn > 0){
                        	mPayService = null;
    						payment(context, app_id, evt_id, paramString, observer);
            			}
            			else{
            				callback(observer,"PAY_0100");
            			}
					} catch (Exception e) {
						Log.i(TAG,"Remote Error:"+e.getMessage());
						mHandler.sendEmptyMessage(1);
						callback(observer,"PAY_9999");
					}
				}
			}.start();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			callback(observer,"PAY_0105");
		}
	}
	public static void queryOrderInfo(final Context context, final String app_id, final String evt_id, final String paramString, final ILepayObserver observer){
		// Same flow as getBalance but validates only context, paramString and observer; app_id and
		// evt_id may be null or empty, and a null one is appended as the text "null", e.g.
		// "&app_id=null".
		Log.i(TAG, "++++++++++++++pay lib queryOrderInfo is invoked");

		Log.i(TAG,"paramString:"+paramString+",");
		if(context == null || paramString == null || observer == null){
			Log.i(TAG,"payment some parameters is error --> paramString:"+paramString+",");
			callback(observer,"PAY_0102");
			return;
		}
		if("".equals(paramString)){
			Log.i(TAG,"payment some parameters is error --> paramString:"+paramString+",");
			callback(observer,"PAY_0102");
			return ;
		}
		//得到需要存储的当前上下文
		InvokeContext context1=new InvokeContext();
		context1.setContext(context);
		context1.setParamString(paramString);
		context1.setObserver(observer);
		context1.setAppid(app_id);
		context1.setEvtid(evt_id);
		//以当前请求的id为key，将请求上下文存入集合
		contexts.put(QUERYORDERINFO, context1);

		//检查推送引擎是否已安装
		try {
			context.getPackageManager().getResourcesForApplication("com.lenovo.leos.pushengine");
		} catch (Exception e) {
			e.printStackTrace();
			callback(observer,"PAY_0100");
			return;
		}
		if(mNewConnection == null ||  mPayService == null){
        	Log.i(TAG,"queryOrderInfo --> ServiceConnection is no Connection");
			callback(observer,"PAY_0100");
        	return;
        }
		else if(getST(context) == null){
			callback(observer, "PAY_1800");
        	return;
		}
		try {
			if(SHOW_PROCESS_DIALOG)
				showProgressDialog(context,"\u6b63\u5728\u5904\u7406\uff0c\u8bf7\u7a0d\u5019...");
			new Thread(){
				public void run() {
					try {
						mPayService.queryOrderInfo(QUERYORDERINFO,paramString+"&app_id="+app_id+"&evt_id="+evt_id,getILepayRPCObserverimpl());
						Message m = new Message();
						m.what = 1;
						Bundle bundle=new Bundle();
						bundle.putString("key_Object", "queryOrderInfo");
						m.setData(bundle);
						mHandler.sendMessage(m);
					} catch (DeadObjectException e1) {
						mHandler.sendEmptyMessage(1);
                    	forceCloseServiceConnection(context);
        				try {Thread.sleep(200); } catch (InterruptedException e) {}
            			service_conn--;
            			if(service_conn > 0){
                        	mPayService = null;
    						queryOrderInfo(context, app_id, evt_id, paramString, observer);
            			}
            			else{
            				callback(observer,"PAY_0100");
            			}
					} catch (Exception e) {
						Log.i(TAG,"Remote Error:"+e.getMessage());
						mHandler.sendEmptyMessage(1);
						callback(observer,"PAY_9999");
					}
				}
			}.start();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			callback(observer,"PAY_0105");
		}
	}
	/**
	 * Older payment path with no argument checks: stores the context under PAY, then binds
	 * mIPayService and hands a PayConnectionObserver to openOldServiceConnection, which calls its
	 * onFinished once the binding exists, at once if it already does.
	 */
	public static void pay(Context context, String paramString, IPayObserver iPayObserver){
		//得到需要存储的当前上下文
		InvokeContext context1=new InvokeContext();
		context1.setContext(context);
		context1.setParamString(paramString);
		context1.setiPayObserver(iPayObserver);
		Log.i("PK_PAYMENT", "=============== LepayServiceConnectionUtil:"+iPayObserver);
		//以当前请求的id为key，将请求上下文存入集合
		contexts.put(PAY, context1);
		openOldServiceConnection(context, new PayConnectionObserver(context, iPayObserver, paramString));
	}
	
	/**
	 * 显示dialog
	 */
	static void showProgressDialog(Context context, String massage) {
		// Cancelable is set before show and cleared after it, so the shown dialog ends
		// non-cancelable and only mHandler code 1 closes it.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(massage);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		mProgressDialog.setCancelable(false);
	}
	
	/**
	 * Connection for the new service: on connect it stores the interface and runs the pending open
	 * observer once, then clears it; on disconnect it clears the interface and runs the pending
	 * close observer once.
	 */
	private static ServiceConnection mNewConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG,"start pay ServiceConnection");
			mPayService = ILepayService.Stub.asInterface(service);
			if(mPayService != null)
			{
				if(mOpenObserver != null)
					mOpenObserver.onFinished();
				mOpenObserver = null;
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			Log.i(TAG,"+++++++++++++++++++++Service disconnected ......");
			mPayService = null;
			if(mPayService == null){
				if(mCloseObserver != null)
					mCloseObserver.onFinished();
				mCloseObserver = null;
			}
		}
	};
	
	/**
	 * Same one-shot observer handling as mNewConnection, applied to mIPayService and the two
	 * old-side observers.
	 */
	private static ServiceConnection mOldConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG,"start mIPayService ServiceConnection");
			mIPayService = IPayService.Stub.asInterface(service);
			if(mIPayService != null)
			{
				if(mOpenOldObserver != null)
					mOpenOldObserver.onFinished();
				mOpenOldObserver = null;
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			Log.i(TAG,"+++++++++++++++++++++mIPayService disconnected ......");
			mIPayService = null;
			if(mIPayService == null){
				if(mCloseOldObserver != null)
					mCloseOldObserver.onFinished();
				mCloseOldObserver = null;
			}
		}
	};

	/**
	 * Callback run once a bind or unbind has taken effect, or immediately when nothing needs
	 * doing.
	 */
	public static interface IConnectionObserver{
		public void onFinished();
	}
	
	/**
	 * Pending one-shot observers; storing a new one before the previous has fired replaces it, and
	 * the replaced one is dropped.
	 */
	private static IConnectionObserver mOpenObserver = null;
	private static IConnectionObserver mCloseObserver = null;
	private static IConnectionObserver mOpenOldObserver = null;
	private static IConnectionObserver mCloseOldObserver = null;
	/**
	 * Binds only while mPayService is null; the intent uses the interface class name as its action
	 * and is limited to the push engine package. Binding completes asynchronously, so mPayService
	 * stays null until onServiceConnected runs.
	 */
	public static synchronized void openServiceConnection(Context context) {
		Log.i(TAG,"Service connction...");
		if(context != null && mPayService == null){
			Log.i(TAG,"Service connction start...");
			Intent newIntent = new Intent(ILepayService.class.getName());
			newIntent.setPackage(PUSHENGINE_PACKAGE);
			context.bindService(newIntent, mNewConnection, Context.BIND_AUTO_CREATE);
			Log.i(TAG,"BindService is invoked");
		}
	}
	/**
	 * If already bound, the observer runs now; otherwise it is stored for onServiceConnected. With
	 * a null context it is stored but no bind starts.
	 */
	public static synchronized void openServiceConnection(Context context,IConnectionObserver observer){
		if(mPayService != null){
			if(observer != null)
				observer.onFinished();
			return;
		}
		mOpenObserver = observer;
		if(context != null && mPayService == null){
			Intent newIntent = new Intent(ILepayService.class.getName()); 
			newIntent.setPackage(PUSHENGINE_PACKAGE);
			context.bindService(newIntent, mNewConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Same as openServiceConnection(Context), for the older IPayService and mOldConnection.
	 */
	public static synchronized void openOldServiceConnection(Context context) {
		Log.i(TAG,"Service connction...");
		if(context != null && mIPayService == null){
			Log.i(TAG,"mIPayService connction start...");
			Intent newIntent = new Intent(IPayService.class.getName());
			newIntent.setPackage(PUSHENGINE_PACKAGE);
			context.bindService(newIntent, mOldConnection, Context.BIND_AUTO_CREATE);
			Log.i(TAG,"BindService is invoked");
		}
	}
	public static synchronized void openOldServiceConnection(Context context,IConnectionObserver observer){
		if(mIPayService != null){
			if(observer != null)
				observer.onFinished();
			return;
		}
		mOpenOldObserver = observer;
		if(context != null && mIPayService == null){
			Intent newIntent = new Intent(IPayService.class.getName()); 
			newIntent.setPackage(PUSHENGINE_PACKAGE);
			context.bindService(newIntent, mOldConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Unbinds each service whose interface is set, printing any failure, but leaves mPayService
	 * and mIPayService as they are.
	 */
	public static synchronized void closeServiceConnection(Context context) {
		try {
			if(context != null && mPayService != null){
				context.unbindService(mNewConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(context != null && mIPayService != null){
				context.unbindService(mOldConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike closeServiceConnection, also nulls both interfaces so the next open call binds again;
	 * the dead-binder handlers rely on this.
	 */
	public static synchronized void forceCloseServiceConnection(Context context){
		try {
			if(context != null && mPayService != null){
				context.unbindService(mNewConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(context != null && mIPayService != null){
				context.unbindService(mOldConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared only after the unbind attempts, so the checks above still see the old values.
		mPayService = null;
		mIPayService = null;
	}

	/**
	 * If mPayService is null the observer runs at once; otherwise it waits in mCloseObserver for
	 * mNewConnection's onServiceDisconnected. The old service is unbound too, but no close
	 * observer is set for it here.
	 */
	public static synchronized void closeServiceConnection(Context context,IConnectionObserver observer) {
		if(mPayService == null){
			if(observer != null)
				observer.onFinished();
			return;
		}
		mCloseObserver = observer;
		if(context != null && mPayService != null){
			context.unbindService(mNewConnection);
		}
		if(context != null && mIPayService != null){
			context.unbindService(mOldConnection);
		}
	}
	/**
	 * A null argument throws when unboxed into the boolean field.
	 */
	public static void setShowProcessDialog(Boolean show){
		SHOW_PROCESS_DIALOG = show;
	}
}
