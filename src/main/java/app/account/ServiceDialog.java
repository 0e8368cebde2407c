/*
 * Shows customer service contacts from Constants.KEFU_BEAN as qq, weixin and phone rows, each
 * hidden when its value is empty. With no KEFU_BEAN it only shows a toast. Tapping the qq number
 * opens the contact_kefu link in a browser, and tapping the phone number opens the dialer; the
 * weixin row has no click handler.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * 客服中心
 */
public class ServiceDialog {
    public BaseDialog dialog;

    public void showDialog(Activity activity) {
        // The event is logged before the null check, so it is recorded even when only the toast
        // appears. dismissDialog also runs first, so an earlier dialog closes either way.
        MMKVUtils.saveEventData("app_contact_service");
        dismissDialog();
        final SdkConfigBean.DataBean.KefuBean bean = Constants.KEFU_BEAN;
        if (bean == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_not_has_server_msg"));
            return;
        }
        dialog = new BaseDialog.Builder(activity, "aw_dialog_service", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), this::onBackClicked)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_qq_number"), v -> {
                    // Reads Constants.KEFU_BEAN again at click time and opens contact_kefu, not
                    // the qq value shown in this row; an empty link does nothing.
                    String contactKefu = Constants.KEFU_BEAN.contact_kefu;
                    if (Kits.Empty.check(contactKefu)) return;
                    Kits.App.openBrowser(activity, contactKefu);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_phone_number"), v -> {
                    String phone = Constants.KEFU_BEAN.phone;
                    if (Kits.Empty.check(phone)) return;
                    // ACTION_DIAL only pre-fills the dialer, so no call permission is needed; an
                    // empty number does nothing.
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                })
                .build();
        dialog.show();

        RelativeLayout qqRow = dialog.findViewById(ResourceUtil.getId(activity, "qq"));
        RelativeLayout wxRow = dialog.findViewById(ResourceUtil.getId(activity, "wx"));
        RelativeLayout phoneRow = dialog.findViewById(ResourceUtil.getId(activity, "phone"));

        TextView qqNumberText = dialog.findViewById(ResourceUtil.getId(activity, "tv_qq_number"));
        TextView wxNumberText = dialog.findViewById(ResourceUtil.getId(activity, "tv_wx_number"));
        TextView phoneNumberText = dialog.findViewById(ResourceUtil.getId(activity, "tv_phone_number"));

        // Text is set on every row before the empty rows are hidden.
        qqNumberText.setText(bean.qq);
        wxNumberText.setText(bean.weixin);
        phoneNumberText.setText(bean.phone);

        // 判断 qq wx phone 是否为空/空字符/null 是则隐藏对应的项目选项
        if (Kits.Empty.check(bean.qq)) qqRow.setVisibility(View.GONE);
        if (Kits.Empty.check(bean.weixin)) wxRow.setVisibility(View.GONE);
        if (Kits.Empty.check(bean.phone)) phoneRow.setVisibility(View.GONE);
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
