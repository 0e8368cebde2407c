/*
 * Asks the user to confirm account deletion: tv_back closes the dialog, tv_delete calls
 * SdkApiFacade.accountLogOff, and the back key is blocked.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import app.net.SdkApiFacade;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 账号注销（二次确认）
 */
public class DeleteAccountDialog {
    public BaseDialog dialog;

    public void showDialog() {
        final Activity activity = AwSDK.mActivity;
        dismissDialog();
        // The dialog is 340 dp wide in landscape and 320 dp in portrait.
        int dialogWidth = Constants.IS_LANDSCAPE ? 340 : 320;
        dialog = new BaseDialog.Builder(activity, "aw_delete_account_confirm_dialog", getClass().getName())
                .widthDp(dialogWidth)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_back"), this::onBackClicked)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_delete"), v -> SdkApiFacade.accountLogOff())
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onBackClicked(View v) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
