/*
 * Shows an exit confirmation dialog whose exit button closes the dialog and then ends the whole
 * process through System.exit(0); the back key is consumed so it cannot close the dialog.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 确认退出游戏框
 */
public class ExitConfirmDialog {
    public BaseDialog dialog;

    public void show() {
        final Activity activity = AwSDK.mActivity;
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_exit", getClass().getName())
                .widthDp(340)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_exit"), v -> onExitClick(v))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    private void onExitClick(View v) {
        dismiss();
        // System.exit(0) terminates the JVM with status 0, so nothing after this call runs.
        System.exit(0);
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
