/*
 * Shows the first-launch agreement dialog, which ignores the back key and can only be left through
 * agree or reject. Agree saves the SDK config, then opens either the privacy explanation or the
 * permission request. Reject notifies the host and ends the process two seconds later. After
 * showing, the hint text gets four clickable, underlined, theme-coloured links, each opening a web
 * page, positioned by fixed-length offsets from the first one. Each step reports an event through
 * reportEvent, which also triggers sending of the queued events.
 */
package app.account;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;

import app.net.SdkApiFacade;

public class PrivacyDialog {
    public BaseDialog dialog;

    /**
     * 显示用户协议弹窗
     */
    public static void postShowAgreement(Activity activity, SdkConfigBean.DataBean sdkConfig) {
        // Posted through MainLooper so callers need not be on the UI thread. Each call builds a
        // fresh instance.
        MainLooper.getInstance().post(() -> {
            new PrivacyDialog().showAgreementDialog(activity, sdkConfig);
        });
    }

    public final void showAgreementDialog(Activity activity, SdkConfigBean.DataBean sdkConfig) {
        dismissDialog();
        // Reported before the dialog is built. At this point the MAC is attached only if a config
        // was saved by an earlier agree.
        reportEvent(sdkConfig, "app_show_agreement_privacy");
        dialog = new BaseDialog.Builder(activity, "aw_dialog_first_start", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_reject"), view -> {
                    // The host is told of the refusal first, then the reject event is queued and
                    // sent. The process exit is delayed by 2000 ms rather than done at once.
                    AwSDKNotifier.notifyAwPrivacy(false);
                    LogTool.isDebug = true;
                    reportEvent(sdkConfig, "app_agreement_privacy_click_reject");
                    MainLooper.getInstance().postDelayed(() -> System.exit(0), 2000);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_agree"), view -> {
                    dismissDialog();
                    // The config is saved before the agree event is reported, so that event
                    // already carries the MAC.
                    MMKVUtils.saveSdkConfig(sdkConfig);
                    reportEvent(sdkConfig, "app_agreement_privacy_click_agree");
                    // The same flag also hides the permission rows below, so the rows appear only
                    // when the explanation dialog will not follow.
                    if (Constants.IS_SHOW_PRIVACY_EXPLAIN) {
                        PrivacyExplainDialog.show();
                    } else {
                        PermissionsUtil.initPermission(activity);
                    }
                })
                .addViewOnclick(ResourceUtil.getId(activity, "permission_stroe"), view -> {
                    PermissionDialog.requestPermission(PermissionDialog.TYPE_STORAGE);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "permission_phone"), view -> {
                    PermissionDialog.requestPermission(PermissionDialog.TYPE_PHONE);
                })
                .build();
        dialog.show();
        // Returning true for KEYCODE_BACK consumes it, so back never closes this dialog. All other
        // keys return false and pass through.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        LinearLayout permissionLay = dialog.findViewById(ResourceUtil.getId(activity, "ll_permission"));
        // The permission row and its tip are both hidden when the explanation dialog will ask
        // later, and visible otherwise.
        permissionLay.setVisibility(Constants.IS_SHOW_PRIVACY_EXPLAIN ? View.GONE : View.VISIBLE);
        TextView tvPermissionTip = dialog.findViewById(ResourceUtil.getId(activity, "tv_permission_tip"));
        tvPermissionTip.setVisibility(Constants.IS_SHOW_PRIVACY_EXPLAIN ? View.GONE : View.VISIBLE);
        TextView hintTv = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
        // Link positions come from the displayed hint text, so only the first link text is
        // searched for.
        String msg = hintTv.getText().toString();
        //四段链接文字在提示文本中依次相隔一个字符，按各自的固定长度计算位置
        int childPrivacyStart = msg.indexOf(activity.getString(ResourceUtil.getStringId(activity, "aw_child_privacy_agreement")));
        // Example: if the child-privacy text starts at index 10, the spans cover 10–18, 19–25,
        // 26–32 and 33–44, end exclusive, with one separator character between each. Changing the
        // length of any of these texts means changing its constant here.
        int childPrivacyEnd = childPrivacyStart + 8;
        int agreementStart = childPrivacyEnd + 1;
        int agreementEnd = agreementStart + 6;
        int privacyStart = agreementEnd + 1;
        int privacyEnd = privacyStart + 6;
        int threeShareStart = privacyEnd + 1;
        int threeShareEnd = threeShareStart + 11;

        // Each link range gets three spans: a click span that opens its URL, an underline, and the
        // theme colour.
        SpannableString spannableString = new SpannableString(msg);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebPageOpener.open(activity, Constants.CHILDREN_URL);
            }
        }, childPrivacyStart, childPrivacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebPageOpener.open(activity, Constants.AGREEMENT_URL);
            }
        }, agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebPageOpener.open(activity, Constants.PRIVACY_URL);
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebPageOpener.open(activity, Constants.THREE_SHARE_URL);
            }
        }, threeShareStart, threeShareEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new UnderlineSpan(), childPrivacyStart, childPrivacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), threeShareStart, threeShareEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The colour is read from the aw_theme_color resource and is the same for all four links.
        int color = ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color"));
        spannableString.setSpan(new ForegroundColorSpan(color), childPrivacyStart, childPrivacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), threeShareStart, threeShareEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the ClickableSpans react to taps; without it the links would
        // only be coloured text.
        hintTv.setMovementMethod(LinkMovementMethod.getInstance());
        hintTv.setText(spannableString);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Does nothing when isNeedReport rejects the event name. Otherwise it queues the event and at
     * once calls reportEvents with the config passed in, not the saved one.
     */
    public final void reportEvent(SdkConfigBean.DataBean sdkConfig, String eventName) {
        // The event is sent only when isNeedReport allows it. The mac address goes with it only once
        // the user has agreed (the config is saved only on agree).
        if (MMKVUtils.isNeedReport(eventName)) {
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = eventName;
            if (MMKVUtils.getSdkConfig() != null) eventsBean.properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventsBean);
            SdkApiFacade.reportEvents(sdkConfig);
        }
    }
}
