/*
 * Static wrappers over android.util.Log for info, warning and error-with-throwable output, each
 * passing tag and message straight through.
 */
package app.logging;

import android.util.Log;

/**
 * SDK 日志输出，基于 android.util.Log
 */
public class ApiLogger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logException(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
