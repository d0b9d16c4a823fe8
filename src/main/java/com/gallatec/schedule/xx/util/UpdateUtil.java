/*
 * down_file blocks while it copies the given URL into gallatec_update.apk at the root of external
 * storage, overwriting any earlier download. It then starts the package installer on that file
 * through the Context given to the constructor. A network or file error is thrown to the caller
 * before the installer starts.
 */
package com.gallatec.schedule.xx.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本 APK 并打开系统安装界面
 */
public class UpdateUtil {
    private Context mContext;

    public UpdateUtil(Context context) {
        mContext = context;
    }

    public void down_file(String url) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "gallatec_update.apk");
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        // 安装界面从 SD 卡读取 APK，file:// 地址在 Android 7.0 以上需要放开 StrictMode 的检查
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity work even when mContext is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
