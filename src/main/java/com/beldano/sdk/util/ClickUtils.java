/*
 * Rejects clicks that come too soon after the last accepted one, using a single timestamp shared
 * by all callers.
 */
package com.beldano.sdk.util;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ClickUtils {

    private static final long DEFAULT_INTERVAL = 500L;
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    /**
     * 距上次有效点击不足 ms 毫秒时返回 true（本次点击忽略）
     */
    public static synchronized boolean isFastClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks don't move the timestamp. Example at 500 ms: clicks at 1000, 1300 and
        // 1600 are accepted, rejected, then accepted.
        if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
