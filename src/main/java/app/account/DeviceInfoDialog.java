/*
 * Shows a dialog of account and device identifiers (user account, channel id, IMEI values, OAID,
 * app version and package) and lets the user copy them to the clipboard. show() builds the dialog,
 * stores its seven TextViews in fields, and appends each value to the label text the layout
 * already holds. onCopyClick later reads those same fields, so it depends on show() having run.
 * showWithAccount supplies a fallback account for when no user is cached.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * 账号信息展示框
 */
public class DeviceInfoDialog {
    public BaseDialog dialog;

    public final Activity activity;

    public TextView userIdText, channelIdText, imeiText, oaidText, versionText, packageText, imei2Text;
    public String account;

    public DeviceInfoDialog() {
        this.activity = AwSDK.mActivity;
    }

    public void showWithAccount(String account) {
        this.account = account;
        show();
    }

    public void show() {
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_show_hint_msg", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_copy"), v -> onCopyClick(v))
                .build();
        dialog.show();
        // Consuming the back key keeps the dialog open, so it closes only through the close
        // button.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        userIdText = dialog.findViewById(ResourceUtil.getId(activity, "tv_userid"));
        channelIdText = dialog.findViewById(ResourceUtil.getId(activity, "tv_channel_id"));
        imeiText = dialog.findViewById(ResourceUtil.getId(activity, "tv_imei"));
        imei2Text = dialog.findViewById(ResourceUtil.getId(activity, "tv_imei2"));
        oaidText = dialog.findViewById(ResourceUtil.getId(activity, "tv_oa_id"));
        versionText = dialog.findViewById(ResourceUtil.getId(activity, "tv_version_name"));
        packageText = dialog.findViewById(ResourceUtil.getId(activity, "tv_package_name"));

        // The cached login wins over the account passed to showWithAccount; with neither, the user
        // id row is hidden.
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            // Appending to getText() keeps the layout's label as a prefix, e.g. a label "ID:" plus
            // account "abc" shows "ID:abc".
            userIdText.setText(userIdText.getText() + dataBean.account);
        } else if (!Kits.Empty.check(account)) {
            userIdText.setText(userIdText.getText() + account);
        } else {
            userIdText.setVisibility(View.GONE);
        }
        channelIdText.setText(channelIdText.getText() + ChannelManage.channelId);

        imeiText.setText(imeiText.getText() + Constants.IMEI);
        // Each device identifier row is hidden when its value is empty, so a device lacking IMEI
        // or OAID shows no blank row.
        imeiText.setVisibility(Kits.Empty.check(Constants.IMEI) ? View.GONE : View.VISIBLE);

        imei2Text.setText(imei2Text.getText() + Constants.IMEI2);
        imei2Text.setVisibility(Kits.Empty.check(Constants.IMEI2) ? View.GONE : View.VISIBLE);

        oaidText.setText(oaidText.getText() + Constants.OAID);
        oaidText.setVisibility(Kits.Empty.check(Constants.OAID) ? View.GONE : View.VISIBLE);

        // Joins version name, version code and a fixed suffix with '&', e.g. name 1.2 and code 12
        // give "1.2&12&3.3.2" after the label.
        versionText.setText(versionText.getText() + Kits.Package.getVersionName() + "&" + Kits.Package.getVersionCode() + "&3.3.2");
        packageText.setText(packageText.getText() + DeviceUtil.getPackageName());
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onCopyClick(View v) {
        // Rows are joined in a fixed order, each followed by a newline, including rows hidden in
        // show(), which still carry their label text.
        String content = userIdText.getText().toString() + "\n"
                + channelIdText.getText().toString() + "\n"
                + imeiText.getText().toString() + "\n"
                + oaidText.getText().toString() + "\n"
                + imei2Text.getText().toString() + "\n"
                + versionText.getText().toString() + "\n"
                + packageText.getText().toString() + "\n";
        Kits.App.copyClipboard(activity, content);
        ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
    }

    /**
     * The null check lets dismiss run before any dialog has been built.
     */
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
