/*
 * Debug-only logging over android.util.Log. Every method does nothing unless the shared isDebug
 * flag is true. The one-argument overloads pass the default tag to their two-argument versions.
 */
package com.beldano.sdk.util;

import android.util.Log;

/**
 * SDK 日志，isDebug 为 false 时不输出
 */
public class LogTool {

    public static boolean isDebug = false;
    public static final String TAG = "aw_sdk";
    public static final String TAG_PUBLIC = "aw_public";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // message.
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        if (isDebug) Log.e(TAG, String.valueOf(e), e);
    }
}
