/*
 * Thin wrappers over android.util.Log: d and debug both write at debug level, with or without a
 * throwable, and error writes at error level, passing tag and message through unchanged.
 */
package com.ixtavio.cmn.an.log;

import android.util.Log;

/**
 * 日志工具
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
