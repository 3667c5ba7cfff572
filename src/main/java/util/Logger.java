/*
 * Static one-line wrappers over android.util.Log. The one-letter methods use the fixed tag at each
 * level, while debug and error take a tag from the caller. Only e takes a throwable, so only it
 * logs a stack trace.
 */
package util;

import android.util.Log;

/**
 * Logs to logcat under the app's tag, or under the given one.
 */
public final class Logger {
    private static final String TAG = "AtFweb";

    private Logger() {}

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
