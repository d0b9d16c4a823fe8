package com.draralor.network;

/**
 * An asynchronous HTTP request; the callback runs on the main thread.
 */
public interface IHttpRequest {

	void request(HttpIntent httpIntent, IHttpRequestCallBack callBack);

	void cancel();

	interface IHttpRequestCallBack {
		/** The reply arrived with a 2xx status; read it from the manager. */
		void onSuccess(HttpRequestManager data);

		/** No reply (responseCode -1) or a status other than 2xx. */
		void onFailed(String failReason, int responseCode, String responseMessage);
	}
}
