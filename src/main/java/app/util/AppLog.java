/*
 * Thin wrappers over android.util.Log with one fixed tag; log and debug both write at debug level,
 * and only warn takes a throwable.
 */
package app.util;

import android.util.Log;

/**
 * Logs to logcat under the app's tag.
 */
public final class AppLog {
    private static final String TAG = "AtFweb";

    private AppLog() {}

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
