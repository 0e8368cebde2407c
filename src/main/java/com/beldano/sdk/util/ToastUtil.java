/*
 * Shows a Toast on the main thread from any thread, using the SDK's stored context.
 */
package com.beldano.sdk.util;

import android.content.Context;
import android.widget.Toast;

import com.beldano.sdk.AwSDK;

/**
 * 在主线程弹出 Toast
 */
public class ToastUtil {

    public static void toast(String msg) {
        toast(msg, 2000);
    }

    /**
     * @param duration 显示时长（毫秒），超过 2 秒用长 Toast
     */
    public static void toast(final String msg, final int duration) {
        // Empty messages are ignored.
        if (Kits.Empty.check(msg)) {
            return;
        }
        final Context context = AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
        if (context == null) {
            LogTool.e("toast: context is null, " + msg);
            return;
        }
        // Only two lengths exist. A duration above 2000 ms maps to LENGTH_LONG; anything else,
        // including 2000 itself, maps to LENGTH_SHORT.
        MainLooper.getInstance().post(() ->
                Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                        msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }
}
