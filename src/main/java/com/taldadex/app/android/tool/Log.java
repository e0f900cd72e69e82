/*
 * Wraps android.util.Log so that each call, when logEnabled is set, tags the message with the
 * caller's class, method and line. Every logging method builds that prefix through getLocation,
 * which walks the current thread's stack to find the first frame outside this class. i(tag,
 * message) also splits very long messages. Overloads without a tag use the fixed TAG constant.
 */
package com.taldadex.app.android.tool;

import android.text.TextUtils;

import com.taldadex.app.android.manager.Config;

/**
 * Logging wrapper around Android's logger that prepends a location prefix
 * "[ClassName:methodName:lineNumber]: " to the log message.
 */
public final class Log {

    private static final String TAG = "test";
    /**
     * Checked by every logging method; when false, all calls do nothing.
     */
    private static boolean logEnabled = false;

    static {
        if (Config.curVersion == Config.IS_ALPHA || Config.curVersion == Config.IS_BATE || Config.curVersion == Config.IS_PREVIEW) {
            logEnabled = true;
        }
    }

    public static void w(String message) {

        if (logEnabled) {
            android.util.Log.w(TAG, getLocation() + message);
        }
    }

    public static void w(String tag, String message) {

        if (logEnabled) {
            android.util.Log.w(tag, getLocation() + message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {

        if (logEnabled) {
            android.util.Log.w(tag, getLocation() + message, throwable);
        }
    }

    public static void w() {

        if (logEnabled) {
            android.util.Log.w(TAG, getLocation());
        }
    }

    public static void d() {

        if (logEnabled) {
            android.util.Log.d(TAG, getLocation());
        }
    }

    public static void d(String message) {

        if (logEnabled) {
            android.util.Log.d(TAG, getLocation() + message);
        }
    }

    public static void d(String tag, String message) {

        if (logEnabled) {
            android.util.Log.d(tag, getLocation() + message);
        }
    }

    public static void d(String tag, String message, Throwable throwable) {

        if (logEnabled) {
            android.util.Log.d(tag, getLocation() + message, throwable);
        }
    }

    public static void i(String message) {
        if (logEnabled) {
            android.util.Log.i(TAG, getLocation() + message);
        }
    }

    public static void i(String tag, String message) {

        if (logEnabled) {
            // split long messages into chunks of 4000 characters
            if (message.length() > 4000) {
                // Each chunk is logged separately with the same location prefix; for example, a
                // 9000-character message yields chunks 0–4000, 4000–8000 and 8000–9000. A null
                // message throws NullPointerException at the length check.
                int end;
                for (int start = 0; start < message.length(); start = end) {
                    end = start + 4000;
                    if (end < message.length()) {
                        android.util.Log.i(tag, getLocation() + message.substring(start, end));
                    } else {
                        android.util.Log.i(tag, getLocation() + message.substring(start, message.length()));
                    }
                }
            } else {
                android.util.Log.i(tag, getLocation() + message);
            }
        }
    }

    public static void i() {
        if (logEnabled) {
            android.util.Log.i(TAG, getLocation());
        }
    }

    public static void e(String message) {
        if (logEnabled) {
            android.util.Log.e(TAG, getLocation() + message);
        }
    }

    public static void e(String message, Throwable throwable) {
        if (logEnabled) {
            android.util.Log.e(TAG, getLocation() + message, throwable);
        }
    }

    public static void e(String tag, String message) {

        if (logEnabled) {

            android.util.Log.e(tag, getLocation() + message);

        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (logEnabled) {
            android.util.Log.e(tag, getLocation() + message, throwable);
        }
    }

    public static void e(Throwable throwable) {
        if (logEnabled) {
            android.util.Log.e(TAG, getLocation(), throwable);
        }
    }

    public static void e() {
        if (logEnabled) {
            android.util.Log.e(TAG, getLocation());
        }
    }

    public static void v(String tag, String message, Throwable throwable) {
        if (logEnabled) {
            android.util.Log.v(tag, getLocation() + message, throwable);
        }
    }

    public static void v(String tag, String message) {
        if (logEnabled) {
            android.util.Log.v(tag, getLocation() + message);
        }
    }

    public static void v(String message) {
        if (logEnabled) {
            android.util.Log.v(TAG, message);
        }
    }

    /**
     * Scans frames in order. It first skips until it reaches a frame whose class name starts with
     * Log's name, then returns the first later frame whose class does not, which is the caller.
     * The prefix test also matches nested classes of Log. Frames whose class cannot be loaded by
     * Class.forName are skipped, and if no caller frame is found the prefix is an empty bracket
     * pair.
     */
    private static String getLocation() {
        final String className = Log.class.getName();
        // Frames before the first Log frame, such as the getStackTrace call itself, are passed
        // over until found is set.
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;

        for (int i = 0; i < traces.length; i++) {
            StackTraceElement trace = traces[i];
            try {
                if (found) {
                    if (!trace.getClassName().startsWith(className)) {
                        // Loading the class is needed so that getClassName can climb to an
                        // enclosing class.
                        Class<?> clazz = Class.forName(trace.getClassName());
                        return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
                    }
                } else if (trace.getClassName().startsWith(className)) {
                    found = true;
                    continue;
                }
            } catch (ClassNotFoundException e) {
            }
        }

        return "[]: ";
    }

    /**
     * Anonymous classes have an empty simple name, so the method recurses into the enclosing
     * class. A log call inside an anonymous callback in AccountBindActivity therefore reports
     * AccountBindActivity. Returns an empty string when no named class is found.
     */
    private static String getClassName(Class<?> clazz) {
        if (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }

            return getClassName(clazz.getEnclosingClass());
        }

        return "";
    }
}
