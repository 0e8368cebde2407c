/*
 * Shows a recovered account with two actions: copy it to the clipboard, or open the account login
 * dialog with the account already filled in. The back button shows the dialog that opened this one
 * again. show hides that earlier dialog only after its own dialog is visible, so the screen is
 * never left empty in between.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * 找回的账号：复制账号，或带着账号去账号登录。
 */
public class AccountCopyDialog {
    public BaseDialog dialog;

    /**
     * @param lastDialog 上一个弹窗，本弹窗显示后隐藏，返回时再显示
     * @param account    找回的账号
     */
    public void show(Activity activity, Dialog lastDialog, String account) {
        // Calling show again on the same instance closes the dialog built earlier, so a second
        // copy is never stacked on the first.
        dismiss();
        // Landscape gets 360 dp and portrait gets 330 dp.
        int width = Constants.IS_LANDSCAPE ? 360 : 330;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_account_copy", getClass().getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), v -> {
                    if (lastDialog != null) {
                        lastDialog.show();
                    }
                    dismiss();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_copy"), v -> {
                    Kits.App.copyClipboard(activity, account);
                    ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
                })
                // 账号登录弹窗填好账号，并关闭本弹窗
                .addViewOnclick(ResourceUtil.getId(activity, "tv_go_login"), v -> new AccountLoginDialog().showAndCloseWithAccount(activity, dialog, account))
                .build();
        dialog.show();
        if (lastDialog != null) {
            lastDialog.dismiss();
        }
        // The label is filled after the dialog is shown, using the same string that the copy and
        // login buttons use.
        TextView accountText = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        accountText.setText(account);
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
