/*
 * Shows the permission explanation after the privacy policy is accepted and, on confirm, closes it
 * and starts the permission requests. A repeated call replaces the earlier dialog.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 同意隐私政策后说明要申请的权限及用途，确认后申请权限。
 */
public class PrivacyExplainDialog {
    public static BaseDialog dialog;

    public static void show() {
        final Activity activity = AwSDK.mActivity;
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new BaseDialog.Builder(activity, "aw_dialog_privacy_explain", PrivacyExplainDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> {
                    dialog.dismiss();
                    // Permissions are requested only after this dialog has been dismissed.
                    PermissionsUtil.initPermission(activity);
                })
                .build();
        dialog.show();
        // 返回键被消费，只能点确认
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }
}
