/*
 * Downloads a file over HTTP into external download storage or the internal cache, and reports
 * progress and a final state to a caller's callback on the main thread. A single shared instance
 * holds one callback, one state field and at most one live thread of each kind. downloadfile goes
 * straight to a DownloadFileThread, while g3DownloadFile first asks G3UrlRequest for a list of
 * locations, falls back to the given URL, and lets a G3DownloadFileThread try each location in
 * turn. Both threads stream through writeInputStreamToCache, set mDownloadState and then call
 * downloadOver, which posts the matching onDownloadOver.
 */
package com.letv.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.core.http.request.G3UrlRequest;
import com.letv.core.http.parameter.G3DownloadParameter;
import com.letv.core.log.DebugLog;
import com.letv.core.log.critical.CriticalPathEnum4Core;
import com.letv.core.log.critical.CriticalPathLogger;
import com.letv.coresdk.request.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownLoadManager {

	
	/**
	 * Used as both the connect and the read timeout, in milliseconds, so a server that stalls for
	 * 10 seconds makes the read throw and the attempt fail.
	 */
	private static final int TIME_OUT_CONSTANT = 10000;
	private static final DebugLog logger = new DebugLog("DownLoadManager");
	
    /**
     * Calls arrive on the main thread. During a g3 download onDownloadOver can also bring
     * SWITCH_DOWNLOAD_URL before the final state, so not every onDownloadOver is the end;
     * fileAbsolutePath is non-null only with DOWNLOAD_SUCCESS.
     */
    public interface DownloadTaskCallBack{
        /**
         * Only the initial value of mDownloadState; downloadOver has no case for it, so a state of
         * -1 would post nothing.
         */
        int DEFAULT_STATE = -1;
        int DOWNLOAD_SUCCESS = 0;
        int DOWNLOAD_FAIL = 1;
        int NETWORK_ERROR = 2;
        int NO_STORAGE_SPACE = 3;
        int DOWNLOAD_FILE_ERROR = 4; //下载得到的文件有问题
        int DOWNLOAD_URL_EMPTY = 5; //下载的url为空
        int SWITCH_DOWNLOAD_URL = 6; // 只有g3下载失败时，才会回调该状态，表示正在切换下一个下载地址
        void onProgressUpdate(int progress);
        void onDownloadOver(int downloadstate, String fileAbsolutePath);
    }

	/**
	 * Every progress update and final state goes here; each accepted request replaces it, so a
	 * running thread reports to whichever callback was set last.
	 */
	private DownloadTaskCallBack mCallback;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread although downloads run on worker
	 * threads.
	 */
	private static final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());
	private static DownLoadManager manager = null;
	private DownloadFileThread mDownloadFileThread;
    private G3DownloadFileThread mG3DownloadFileThread;

	/**
	 * Worker threads write this through setDownloadState and downloadOver reads it; a plain and a
	 * g3 download running at once share this one field.
	 */
	private int mDownloadState = DownloadTaskCallBack.DEFAULT_STATE;
	
	private DownLoadManager() {
	}

	/**
	 * Lazily creates the single instance; synchronized so two first callers on different threads
	 * cannot build two managers.
	 */
	public static synchronized DownLoadManager getDownLoadManager() {
		if (manager == null) {
			manager = new DownLoadManager();
		}
		return manager;
	}

	/**
	 * A null callback makes the whole call do nothing; when offline, NETWORK_ERROR is posted and
	 * no thread is started.
	 */
	public void downloadfile(final String url, final String fileName,final DownloadTaskCallBack callback) {
		if(callback != null){
			// A download still running keeps its callback; this request is turned down.
			if (mDownloadFileThread != null && mDownloadFileThread.isAlive()) {
				callback.onDownloadOver(DownloadTaskCallBack.DOWNLOAD_FAIL, null);
				return;
			}
			setDownloadTaskCallBack(callback);
			printLog("downloadfile fileName = " + fileName + "; url = " + url);
			if(!SystemUtil.isNetworkAvailable(ContextProvider.getApplicationContext())){
				setDownloadState(DownloadTaskCallBack.NETWORK_ERROR);
				downloadOver(null);
			}else{
				startDownloadFileThread(url, fileName);
			}
		}
	}
	
	/**
	 *  g3地址下载方式
	 */
	public void g3DownloadFile(final String url, final String fileName,final DownloadTaskCallBack callback){
        // Unlike downloadfile, there is no check for a running plain download; the only
        // running-thread check is inside isValidateForParameter.
        if(callback != null){
            // Set before validation, so when the same URL is already downloading, this request
            // starts nothing and the running g3 thread reports to this new callback instead.
            setDownloadTaskCallBack(callback);
            if(isValidateForParameter(url)){
                G3UrlRequest request = new G3UrlRequest(ContextProvider.getApplicationContext(),
                        new RequestCallback() {

                            @Override
                            public void callback(int code, String msg, String errorCode, Object result) {
                                dealG3RequestResult(code, msg, errorCode, result, url, fileName);
                            }
                        }, url);
                // The request runs asynchronously; its result reaches dealG3RequestResult together
                // with the url and fileName captured by the anonymous callback.
                request.execute(new G3DownloadParameter().combineCommonParams(), false);
            }
        }
    }

    /**
     * 使用本地loop地址获取g3下载地址；domain或loopDomainIps为空时使用普通g3下载方式
     */
    public void g3DownloadFile(final String domain, final String loopDomainIps, boolean isNeedIpLoop, final String url, final String fileName, final DownloadTaskCallBack callback){
        printLog("g3DownloadFile domain = " + domain + "  loopDomainIps = " + loopDomainIps + "  isNeedIpLoop = " + isNeedIpLoop + " url =  " + url + "  fileName = " + fileName);
        if(callback != null){
            // Without a domain or loop IPs this delegates to the other overload, which sets the
            // callback itself, so the callback is not set here first.
            if(StringUtils.equalsNull(domain) || StringUtils.equalsNull(loopDomainIps)){
                g3DownloadFile(url, fileName, callback);
                return;
            }
            setDownloadTaskCallBack(callback);
            if(isValidateForParameter(url)){
                G3UrlRequest request = new G3UrlRequest(ContextProvider.getApplicationContext(),
                        new RequestCallback() {
                            @Override
                            public void callback(int code, String msg, String errorCode, Object result) {
                                dealG3RequestResult(code, msg, errorCode, result, url, fileName);
                            }
                        }, domain, url, loopDomainIps, isNeedIpLoop);
                // After the location list comes back the flow matches the other overload; only the
                // request is built with domain, loopDomainIps and isNeedIpLoop.
                request.execute(new G3DownloadParameter().combineCommonParams(), false);
            }
        }
    }

    /*检测g3下载参数是否合法*/
    private boolean isValidateForParameter(String url) {
        printLog("getG3DownloadUrls url = " + url);
        // A null or blank url posts DOWNLOAD_URL_EMPTY to the callback just set and stops before
        // any request is made.
        if(url == null || url.trim().length() == 0){
            printLog("getG3DownloadUrls url is empty.");
            setDownloadState(DownloadTaskCallBack.DOWNLOAD_URL_EMPTY);
            downloadOver(null);
            return false;
        }
        // Only the same source URL is turned away here; a different URL passes, and
        // startG3DownloadFileThread later starts nothing if a g3 thread is still alive.
        if(mG3DownloadFileThread != null && mG3DownloadFileThread.isAlive() && url.equals(mG3DownloadFileThread.getSrcUrl())){
            return false;
        }
        return true;
    }

    private void dealG3RequestResult(final int code, final String msg, final String errorCode, final Object result, final String url, final String fileName) {
        printLog("G3DownloadUrlsRequest：code = " + code +
                "  msg = " + msg +
                " errorCode = " + errorCode);
        List<String> urls = null;
        // Only code 0 with a result is parsed, and result is cast to String, so the request must
        // hand over its body as a String.
        if (code == 0 && result != null) {
            urls = parseG3Urls((String)result, url);
        }
        // Connectivity is checked after the location request, so a lost connection ends as
        // NETWORK_ERROR even when locations were parsed.
        if (!SystemUtil.isNetworkAvailable(ContextProvider.getApplicationContext())) {
            printLog("G3DownloadUrlsRequest,net is not available!");
            setDownloadState(DownloadTaskCallBack.NETWORK_ERROR);
            downloadOver(null);
        } else {
            // A failed request falls back to a one-element list with the original url, so the
            // thread always has at least one address to try.
            if (urls == null) {
                printLog("G3DownloadUrlsRequest,g3 urls is null,use default url!");
                urls = new ArrayList<String>();
                urls.add(url);
            }
            printLog("G3DownloadUrlsRequest,urls = " + urls);
            startG3DownloadFileThread(url, urls, fileName);
        }
    }

	private void startDownloadFileThread(String url, String fileName) {
		// A new thread is made each time, since a finished Thread cannot be started again; while
		// one is alive the call does nothing.
		if (mDownloadFileThread == null || !mDownloadFileThread.isAlive()) {
		    logger.debug("mDownloadFileThread is null or not alive");
		    mDownloadFileThread = new DownloadFileThread(url, fileName);
		    mDownloadFileThread.start();
		}
	}

    private void startG3DownloadFileThread(String url, List<String> urls, String fileName) {
        // While a g3 thread is alive the new url list is dropped and the running thread keeps its
        // own list.
        if (mG3DownloadFileThread == null || !mG3DownloadFileThread.isAlive()) {
            logger.debug("mG3DownloadFileThread is null or not alive");
            mG3DownloadFileThread = new G3DownloadFileThread(url, urls, fileName);
            mG3DownloadFileThread.start();
        }
    }
    
    /**
     * The cast holds only for http or https URLs; another scheme makes openConnection return a
     * type that fails the cast with ClassCastException.
     */
    public HttpURLConnection getHttpURLConnection(String url) throws IOException{
        URL Url = new URL(url);
        HttpURLConnection mHttpConnection = (HttpURLConnection) Url.openConnection();
        mHttpConnection.setConnectTimeout(TIME_OUT_CONSTANT);
        mHttpConnection.setReadTimeout(TIME_OUT_CONSTANT); 
        return mHttpConnection;
    }
    
    /**
     * Expects a JSON object whose nodelist array holds objects that each have a location string,
     * and returns those locations in order; the list is never empty.
     */
    private List<String> parseG3Urls(String sourceData,String url) {
        printLog("parseG3Urls:sourceData = " + sourceData);
        List<String> urls = new ArrayList<String>();
        if (sourceData == null || sourceData.trim().length() == 0) {
            urls.add(url);
        } else {
            try {
                JSONObject jsonObj = new JSONObject(sourceData);
                // A parse problem, such as no nodelist or an item without location, stops the loop
                // but keeps what was added, e.g. if item 2 lacks location, items 0 and 1 are still
                // tried.
                JSONArray jsonArr = jsonObj.getJSONArray("nodelist");
                for (int i = 0; i < jsonArr.length(); i++) {
                    String location = ((JSONObject)jsonArr.get(i)).getString("location");
                    urls.add(location);
                    logger.debug("Download url url" + i + " = " + location);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Nothing usable was parsed, e.g. an empty nodelist, so the original url becomes the
            // only entry.
            if (urls.size() == 0) {
                urls.add(url);
            }
        }

        return urls;
    }

    /**
     * Returns null after setting NO_STORAGE_SPACE when neither place has room; the returned file
     * is not created here.
     */
    private File getDestinationFile(Context context, String destinationFileName, final long totalSize, final DownloadTaskCallBack callBack) {
        File destinationFile = null;
        // Compares spare space with the content length: if external spare is below totalSize but
        // internal spare is not, the file goes to the internal cache.
        if (FileUtils.getExternalStorageSpareQuantity() >= totalSize) {
            destinationFile = FileUtils.getExternalDownloadFile(context, destinationFileName);
        } else if (FileUtils.getDataSpareQuantity() >= totalSize) {
            destinationFile = FileUtils.getInternalCacheFile(context, destinationFileName);
        } else {
            setDownloadState(DownloadTaskCallBack.NO_STORAGE_SPACE);
        }
        return destinationFile;
    }

    /**
     * Deletes the name in both places, because getDestinationFile may have put it in either and
     * nothing records which.
     */
    public static void  deleteDestinationFile(Context context, String destinationFileName){
        File destinationFile = FileUtils.getExternalDownloadFile(context, destinationFileName);
        if (destinationFile != null && destinationFile.exists()) {
            FileUtils.deleteFile(destinationFile);
        }

        destinationFile = FileUtils.getInternalCacheFile(context, destinationFileName);
        if (destinationFile != null && destinationFile.exists()) {
            FileUtils.deleteFile(destinationFile);
        }
    }
    
    private void downloadOver(final String fileAbsolutePath){
        // The state is read now, as the thread set it, not when the posted task runs.
        final int downloadState = mDownloadState;
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
            	printLog("downloadOver mDownloadState = " + downloadState);
                // A null callback drops the result; each listed state is passed on as it is, and
                // only DOWNLOAD_SUCCESS carries the file path.
                if (mCallback != null) {
                    switch (downloadState) {
                        case DownloadTaskCallBack.DOWNLOAD_SUCCESS:
                            mCallback.onDownloadOver(DownloadTaskCallBack.DOWNLOAD_SUCCESS,fileAbsolutePath);
                            break;
                        case DownloadTaskCallBack.DOWNLOAD_FAIL:
                            mCallback.onDownloadOver(DownloadTaskCallBack.DOWNLOAD_FAIL,null);
                            break;
                        case DownloadTaskCallBack.NETWORK_ERROR:
                            mCallback.onDownloadOver(DownloadTaskCallBack.NETWORK_ERROR,null);
                            break;
                        case DownloadTaskCallBack.NO_STORAGE_SPACE:
                            mCallback.onDownloadOver(DownloadTaskCallBack.NO_STORAGE_SPACE,null);
                            break;
                        case DownloadTaskCallBack.DOWNLOAD_FILE_ERROR:
                            mCallback.onDownloadOver(DownloadTaskCallBack.DOWNLOAD_FILE_ERROR,null);
                            break;
                        case DownloadTaskCallBack.DOWNLOAD_URL_EMPTY:
                            mCallback.onDownloadOver(DownloadTaskCallBack.DOWNLOAD_URL_EMPTY,null);
                           break;
                        case DownloadTaskCallBack.SWITCH_DOWNLOAD_URL:
                            mCallback.onDownloadOver(DownloadTaskCallBack.SWITCH_DOWNLOAD_URL, null);
                            break;
                    }
                }
            }

        });
    }

    public synchronized void setDownloadTaskCallBack(DownloadTaskCallBack callBack) {
        this.mCallback = callBack;
    }

    /**
     * Called from worker threads and request callbacks; the value reaches the caller only through
     * the next downloadOver.
     */
    public synchronized void setDownloadState(int downloadState) {
        this.mDownloadState = downloadState;
    }

    /**
     * Posts one main-thread message per call, handled by whichever callback is set when the
     * message runs.
     */
    private void updateProgress(final int progress){
        mUiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
            	if (mCallback != null) {
            		mCallback.onProgressUpdate(progress);
            	}
            	
            }
        });
    }

	/**
	 * Returns the written file on success and null after setting DOWNLOAD_FILE_ERROR or
	 * NO_STORAGE_SPACE; I/O errors are thrown on, so the caller can delete a partial file.
	 */
	private File writeInputStreamToCache(Context context, String destinationFileName, String url) throws IOException {
	    InputStream inputStream = null;
	    FileOutputStream outPutStream = null;
	    try {
	        HttpURLConnection urlConnection = getHttpURLConnection(url);
	        // getContentLength gives -1 when the server sends no length or the length exceeds
	        // Integer.MAX_VALUE, so such responses are refused below.
	        final long totalSize = urlConnection.getContentLength();
	        printLog("writeInputStreamToCache totalSize = " + totalSize + "  url = " + url);
	        // A positive length is needed both for the space check and as the divisor of the
	        // percentage.
	        if (totalSize <= 0) {
	            setDownloadState(DownloadTaskCallBack.DOWNLOAD_FILE_ERROR);
	            return null;
	        }

	        File file = getDestinationFile(context, destinationFileName, totalSize, mCallback);
	        printLog("writeInputStreamToCache file = " + file);
	        if (file != null) {
	            // The body is opened only after storage is chosen, so a space failure never reads
	            // the response.
	            inputStream = urlConnection.getInputStream();
	            outPutStream = new FileOutputStream(file);
	            int bufferLength = 0;
	            byte bytes[] = new byte[1024 * 4];
	            long downloadFileSize = 0;
	            while ((bufferLength = inputStream.read(bytes)) != -1) {
	                outPutStream.write(bytes, 0, bufferLength);
	                downloadFileSize += bufferLength;
	                // The percentage is computed in long before the cast, so large files do not
	                // overflow: with totalSize 8192, a first read of 4096 bytes gives
	                // 4096*100/8192 = 50. A message is posted after every read, even when the
	                // percentage is unchanged.
	                updateProgress((int) (downloadFileSize * 100 / totalSize));
	            }
	            // Flushed before the file is returned, so the caller sees the full content when it
	            // opens the path.
	            outPutStream.flush();
	            return file;
	        } else {
	            return null;
	        }
	    } catch (Exception e) {
	        throw e;
        } finally {
            // Runs on success, null return and exception alike, so neither stream stays open.
            IOUtils.closeStream(inputStream);
            IOUtils.closeStream(outPutStream);
        }
	}

	private void printLog(String log) {
		CriticalPathLogger.log(CriticalPathEnum4Core.DownloadManager, log);
	}

	/**
	 * Makes one attempt at one URL and then calls downloadOver once with the final state.
	 */
	private class DownloadFileThread extends Thread {

		private final String url;
		private final String fileName;

		public DownloadFileThread(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		public void run() {
			File file = null;
			// The write sets NO_STORAGE_SPACE or DOWNLOAD_FILE_ERROR in place of this when it gives no file.
			setDownloadState(DownloadTaskCallBack.DOWNLOAD_FAIL);
			try {
				file = writeInputStreamToCache(ContextProvider.getApplicationContext(), this.fileName, this.url);
			} catch (Exception e) {
				e.printStackTrace();
                printLog("DownloadFileRunnable e = " + e.getMessage());
                // An exception may leave a partly written file in either location, so both are
                // cleared; a null return has created no file.
                deleteDestinationFile(ContextProvider.getApplicationContext(), fileName);
			}
			// After an exception the state is still DOWNLOAD_FAIL, since the write sets no other
			// state on that path.
			if (file != null) {
				setDownloadState(DownloadTaskCallBack.DOWNLOAD_SUCCESS);
				downloadOver(file.getAbsolutePath());
			} else {
				downloadOver(null);
			}
		}
	}

    /**
     * Tries each location in order until one downloads; srcUrl is kept so isValidateForParameter
     * can spot a repeated request.
     */
    private class G3DownloadFileThread extends Thread {

        private final String srcUrl;
        private final List<String> urls;
        private final String fileName;

        public G3DownloadFileThread(String url, List<String> urls, String fileName) {
            this.srcUrl = url;
            this.urls = urls;
            this.fileName = fileName;
        }

        public String getSrcUrl() {
            return srcUrl;
        }

        public void run() {
            // Removes any earlier copy from both locations, so the first attempt starts with no
            // file under this name.
            deleteDestinationFile(ContextProvider.getApplicationContext(), fileName);

            File file = null;
            for (int i = 0; i < urls.size(); i++) {
                logger.debug("G3DownloadFileRunnable url" + i + " = " + urls.get(i));
                // Example with three locations where the first two fail: the caller gets
                // SWITCH_DOWNLOAD_URL before the second and again before the third attempt, then
                // the final state.
                if(i > 0){
                    setDownloadState(DownloadTaskCallBack.SWITCH_DOWNLOAD_URL);
                    downloadOver(null);
                }
                // Reset before each attempt, so a DOWNLOAD_FILE_ERROR or NO_STORAGE_SPACE from an
                // earlier location does not linger; the SWITCH notice just posted keeps its value,
                // since downloadOver has already read the state.
                setDownloadState(DownloadTaskCallBack.DOWNLOAD_FAIL);
                try {
                    file = writeInputStreamToCache(ContextProvider.getApplicationContext(), fileName, urls.get(i));
                } catch (Exception e) {
                    printLog("G3DownloadFileRunnable : e = " + e.getMessage());
                    deleteDestinationFile(ContextProvider.getApplicationContext(), fileName);
                    file = null;
                }
                if (file != null) {
                    break;
                }
            }
            // When every location failed, the callback gets only the state left by the last
            // attempt.
            if (file != null) {
                printLog("g3download success!");
                setDownloadState(DownloadTaskCallBack.DOWNLOAD_SUCCESS);
                downloadOver(file.getAbsolutePath());
            } else {
                printLog("g3download fail!");
                downloadOver(null);
            }
        }
    }

}
