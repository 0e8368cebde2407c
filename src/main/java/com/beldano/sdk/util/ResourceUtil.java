/*
 * Looks up resource ids by name and type in the running app's package, so SDK resources are
 * resolved from the host app's resources. A missing resource yields 0.
 */
package com.beldano.sdk.util;

import android.content.Context;

import com.beldano.sdk.AwSDK;

/**
 * 按名字查找资源id（资源随宿主包名打包）
 */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * 按名字取字符串，找不到时返回 ""
     */
    public static String getString(String name) {
        // Uses the application context first, then the activity, as the other utilities here do.
        Context context = AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
        if (context == null) {
            LogTool.e("getString " + name + "：context is null");
            return "";
        }
        int id = getStringId(context, name);
        // getIdentifier returns 0 when nothing matches. That case becomes "" plus a log line,
        // instead of an exception from getString.
        if (id == 0) {
            LogTool.e("string not found: " + name);
            return "";
        }
        return context.getString(id);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Null arguments return 0, the same value as "not found".
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
