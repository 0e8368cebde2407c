/*
 * Shows the account-deletion warning dialog from the SDK's current activity. The close button
 * dismisses it and the next button opens DeleteAccountDialog, while the back key is consumed so it
 * does not close the dialog.
 */
package app.account;

import android.app.Activity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 注销提示框
 */
public class DeleteAccountTipDialog {
    public BaseDialog dialog;

    public void show() {
        final Activity activity = AwSDK.mActivity;
        // Any earlier dialog held by this instance is dismissed first, so repeated show() calls do
        // not stack windows.
        dismiss();
        // 横屏设为340, 竖屏设为320
        final int width = Constants.IS_LANDSCAPE ? 340 : 320;
        dialog = new BaseDialog.Builder(activity, "aw_delete_account_tip_dialog", getClass().getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_next"), v -> new DeleteAccountDialog().showDialog())
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        TextView needBack = dialog.findViewById(ResourceUtil.getId(activity, "need_black"));
        String textTip = "如您注销本账号，则您在当前APP中留存的如下信息将被<b>清空且无法找回</b>，包括但不限于：";
        // Html.fromHtml renders the <b> segment of the tip in bold.
        needBack.setText(Html.fromHtml(textTip));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
