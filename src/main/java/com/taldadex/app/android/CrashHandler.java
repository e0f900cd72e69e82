/*
 * Keeps one shared handler that, once init has run, becomes the process-wide handler for uncaught
 * exceptions. It writes the stack trace to crash/crash_<yyyyMMdd_HHmmss>.log under the app's
 * external files folder, then passes the exception on to the handler that was installed before it.
 */
package com.taldadex.app.android;

import android.content.Context;

import com.taldadex.app.android.tool.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a file in the app's crash folder, then hands it on to the
 * handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // Skipping when this is already the default keeps a second init from saving itself as
        // defaultHandler, which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(mContext.getExternalFilesDir(null), "crash");
        dir.mkdirs();
        // Names only go down to the second, so two crashes in the same second write to the same
        // file and the later one replaces the earlier.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e("写入崩溃日志失败", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
