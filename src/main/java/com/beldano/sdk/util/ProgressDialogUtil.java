/*
 * Holds at most one shared loading dialog. show and close move to the main thread when called from
 * elsewhere. Showing the dialog for a different activity replaces the old one.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 网络请求时的加载框
 */
public class ProgressDialogUtil {

    private static final ProgressDialogUtil INSTANCE = new ProgressDialogUtil();

    private ProgressDialog dialog;

    public static ProgressDialogUtil getInstance() {
        return INSTANCE;
    }

    public void show(final Activity activity) {
        if (!MainLooper.isMainThread()) {
            MainLooper.getInstance().post(() -> show(activity));
            return;
        }
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // Repeated show calls for the same activity keep the visible dialog instead of stacking
        // another.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            return;
        }
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setMessage(ResourceUtil.getString("aw_util_loading"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void close() {
        if (!MainLooper.isMainThread()) {
            MainLooper.getInstance().post(this::close);
            return;
        }
        dismiss();
    }

    private void dismiss() {
        if (dialog != null) {
            Activity owner = dialog.getOwnerActivity();
            // Dismissing is skipped when the owner activity is destroyed, but the reference is
            // still cleared so the next show starts fresh.
            if (dialog.isShowing() && !ContextUtil.isDestroy(owner)) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
