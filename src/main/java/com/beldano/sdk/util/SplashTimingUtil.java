/*
 * Counts down a splash dialog from 5 seconds on the main thread. It writes the remaining seconds
 * into tvSkip each second and dismisses mDialog when the count ends. Callers set both static
 * fields before calling send().
 */
package com.beldano.sdk.util;

import android.app.Dialog;
import android.widget.TextView;

/**
 * 闪屏广告倒计时：跳过按钮显示剩余秒数，到时关闭闪屏弹窗
 */
public class SplashTimingUtil {

    public static final int SPLASH_SECONDS = 5;

    public static Dialog mDialog;
    public static TextView tvSkip;

    private static int remaining;
    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            // A cleared mDialog stops the tick chain without posting again.
            if (mDialog == null) {
                return;
            }
            remaining--;
            if (remaining <= 0) {
                Dialog dialog = mDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            showRemaining();
            MainLooper.getInstance().postDelayed(this, 1000L);
        }
    };

    /**
     * 开始倒计时（重新开始）
     */
    public static void send() {
        MainLooper.getInstance().post(() -> {
            MainLooper.getInstance().removeCallbacks(TICK);
            remaining = SPLASH_SECONDS;
            showRemaining();
            MainLooper.getInstance().postDelayed(TICK, 1000L);
        });
    }

    private static void showRemaining() {
        TextView skip = tvSkip;
        if (skip != null) {
            // The aw_util_skip string is used as a format pattern, with the remaining seconds as
            // its only argument.
            skip.setText(String.format(ResourceUtil.getString("aw_util_skip"), remaining));
        }
    }
}
