/*
 * Records each uncaught exception in its own file under LOG_DIR, then passes the same exception to
 * the handler that was the default before. getInstance always hands out the same single instance.
 * init must run with a Context before any crash, because uncaughtException reads the version code
 * through that context.
 */
package com.gallatec.schedule.xx.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入日志目录，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_DIR = "mnt/sdcard/edufound_log/";
    private static CrashHandler instance;
    /**
     * The default handler captured by init; if none was set, a crash ends here after logging.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // This check stops a second init call from saving this instance as its own previous
        // handler, which would make uncaughtException call itself over and over.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(LOG_DIR);
            dir.mkdirs();
            // The second-level time is followed by the millisecond clock, so two crashes within
            // the same second still get different file names.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
            PrintStream out = new PrintStream(new FileOutputStream(new File(dir, "crash-" + time + "-"
                    + System.currentTimeMillis() + ".log")), false, "UTF-8");
            out.println("versionCode:" + EduFoundUtil.getVersionCode(mContext));
            out.println("thread:" + thread.getName());
            ex.printStackTrace(out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
