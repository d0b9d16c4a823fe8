/*
 * Builds and starts a RequestQueue whose disk cache directory and HTTP stack are chosen from
 * device state. The seven-argument factory does all the work: it picks the cache root, derives a
 * user agent, picks a stack when none is given, and wires a BasicNetwork and an LruDiskBasedCache
 * into the queue before starting it. The other overloads only fill in defaults and delegate down
 * to it.
 */
package com.draralor.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.draralor.utils.Profile;
import com.draralor.volley.Cache;
import com.draralor.volley.Network;
import com.draralor.volley.RequestQueue;

import java.io.File;

public class Volley {

	public static RequestQueue newRequestQueue(Context context, String cacheDirNameStr, int maxCacheSize, int cacheThreadPoolSize, int netThreadPoolSize, HttpStack stack, int cacheFileNumbers) {
		File cacheDir;
		// The internal cache dir is used unless the profile enables external caching and external
		// storage is available, since getExternalCacheDir returns null when it is not mounted.
		if(!Profile.CacheConfig.isExternalCache() || context.getExternalCacheDir() == null) {
	        cacheDir = new File(context.getCacheDir(), cacheDirNameStr);
		} else {
	        cacheDir = new File(context.getExternalCacheDir(), cacheDirNameStr);
		}
		
        // This fallback is kept only if the package lookup throws; otherwise a package at
        // versionCode 12 yields "<package>/12".
        String userAgent = cacheDirNameStr + "/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A caller-supplied stack is used as is; the user agent only reaches the older
        // HttpClientStack branch.
        if (stack == null) {
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }

        Network network = new BasicNetwork(stack);
        Cache cache = new LruDiskBasedCache(cacheDir, maxCacheSize, cacheFileNumbers);
        RequestQueue queue = new RequestQueue(cache, network, cacheDirNameStr, cacheThreadPoolSize, netThreadPoolSize);
        // The queue is started before it is returned, so callers can add requests straight away.
        queue.start();

        return queue;
	}
	
	public static RequestQueue newRequestQueue(Context context, String cacheDirNameStr, int maxCacheSize, int netThreadPoolSize, HttpStack stack, int cacheFileNumbers) {
        // The cache thread pool defaults to 1.
        return newRequestQueue(context, cacheDirNameStr, maxCacheSize, 1, netThreadPoolSize, stack, cacheFileNumbers);
    }

	public static RequestQueue newRequestQueue(Context context, String cacheDirNameStr, int maxCacheSize, int netThreadPoolSize, HttpStack stack) {
        // Passes -1 for cacheFileNumbers.
        return newRequestQueue(context, cacheDirNameStr, maxCacheSize, netThreadPoolSize, stack, -1);
    }

	public static RequestQueue newRequestQueue(Context context, String cacheDirNameStr, int maxCacheSize, int netThreadPoolSize) {
        // A null stack lets the main factory choose one by SDK level.
        return newRequestQueue(context, cacheDirNameStr, maxCacheSize, netThreadPoolSize, null);
    }
	
	public static RequestQueue newRequestQueue(Context context, String cacheDirNameStr, int maxCacheSize, int netThreadPoolSize, int cacheFileNumbers) {
        return newRequestQueue(context, cacheDirNameStr, maxCacheSize, 1, netThreadPoolSize, cacheFileNumbers);
    }

	public static RequestQueue newRequestQueue(Context context, String cacheDirNameStr, int maxCacheSize, int cacheThreadPoolSize, int netThreadPoolSize, int cacheFileNumbers) {
        return newRequestQueue(context, cacheDirNameStr, maxCacheSize, cacheThreadPoolSize, netThreadPoolSize, null, cacheFileNumbers);
    }
}
