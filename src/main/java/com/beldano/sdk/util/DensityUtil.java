/*
 * Converts between dp and pixels using the display density of the SDK's application, else its
 * activity, else the system resources.
 */
package com.beldano.sdk.util;

import android.content.Context;
import android.content.res.Resources;

import com.beldano.sdk.AwSDK;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

    public static int dp2px(float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 4dp at density
        // 2.625 is 10.5, giving 11.
        return (int) (dpValue * density() + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / density() + 0.5f);
    }

    private static float density() {
        Context context = AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }
}
