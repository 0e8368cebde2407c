/*
 * Offers to retry a version check or to skip it. Retry closes the dialog, shows a progress
 * indicator and calls SdkApiFacade.checkVersion again. Cancel closes the dialog and calls
 * StartupFlow.proceed. The back key is blocked, so one of these two buttons must be pressed.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import app.net.SdkApiFacade;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 重新获取版本号弹窗
 */
public class RegainVersionDialog {
    public BaseDialog dialog;
    public final Activity activity;

    public RegainVersionDialog() {
        this.activity = AwSDK.mActivity;
    }

    public void showDialog() {
        dismissDialog();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_regain_version_check", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_regain"), this::onRegainClicked)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), this::onCancelClicked)
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onRegainClicked(View v) {
        dismissDialog();
        ProgressDialogUtil.getInstance().show(activity);
        SdkApiFacade.checkVersion();
    }

    private void onCancelClicked(View v) {
        dismissDialog();
        // Cancel continues through StartupFlow.proceed without a new version check.
        StartupFlow.proceed();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
