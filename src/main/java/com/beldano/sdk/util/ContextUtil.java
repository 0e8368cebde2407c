/*
 * Tells whether a context can no longer be used for UI work.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.content.Context;

/**
 * Context 状态判断
 */
public class ContextUtil {

    /**
     * context 为空，或是正在结束 / 已销毁的 Activity 时返回 true
     */
    public static boolean isDestroy(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        // Any non-Activity context, such as the application, counts as usable.
        return false;
    }
}
