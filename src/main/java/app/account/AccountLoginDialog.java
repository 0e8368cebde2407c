/*
 * Builds and shows the account-and-password login dialog, wiring each clickable view in the layout
 * to a handler through BaseDialog.Builder, then looking up the input and icon views from the built
 * dialog. The handlers read those view fields when tapped, so they depend on showDialog having
 * assigned them after build(). The agreement checkbox state is mirrored into MMKVUtils and must be
 * selected before a login request goes to LoginApi, which receives the password hashed by MD5Util.
 * The back button routes to one-key login, the phone LoginDialog or LoginPageLauncher, depending
 * on the configured login types.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.reward.LoginApi;
import app.reward.OneKeyLogin;

public class AccountLoginDialog {

    public ImageView agreeIcon, pwShowIcon;
    public EditText accountInput, pwInput;
    public BaseDialog dialog;
    /**
     * Static, so every instance shares it. Each showDialog sets it from the stored agreement flag,
     * and the first checkbox tap sets it to true. The agree event is therefore logged at most once
     * per shown dialog, and not at all when acceptance was already stored.
     */
    public static boolean agreementChecked;
    /**
     * Starts false on a fresh instance, which matches the masking method applied at the end of
     * showDialog.
     */
    public boolean pwVisible;
    public final HideReturnsTransformationMethod showPwMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePwMethod = PasswordTransformationMethod.getInstance();

    public void show(Activity activity) {
        showDialog(activity, false, null, "");
    }

    /**
     * @param oneKey 是否是返回一键登录
     */
    public void showFromOneKey(Activity activity, boolean oneKey) {
        // With oneKey true, the back button goes straight back to one-key login instead of
        // choosing from LOGIN_TYPE_LIST.
        showDialog(activity, oneKey, null, "");
    }

    /**
     * 是否关闭上一个
     */
    public void showAndClose(Activity activity, Dialog lastDialog) {
        showDialog(activity, false, lastDialog, "");
    }

    public void showAndCloseWithAccount(Activity activity, Dialog lastDialog, String account) {
        // account pre-fills the account field. An empty string leaves the field as the layout has
        // it.
        showDialog(activity, false, lastDialog, account);
    }

    public void showDialog(Activity activity, boolean oneKey, Dialog lastDialog, String account) {
        // Closes whatever dialog this instance showed before, so calling showDialog twice on one
        // instance doesn't stack two windows.
        dismiss();
        // Width is in dp: 330 with the portrait layout and 360 with the horizontal one.
        int width = 330;
        String layout = Constants.IS_LANDSCAPE ? "aw_dialog_account_login_horizontal" : "aw_dialog_account_login";
        if (Constants.IS_LANDSCAPE) {
            width = 360;
        }
        dialog = new BaseDialog.Builder(activity, layout, getClass().getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), v -> {
                    // When opened from one-key login, back requests a new token with 5000 as the
                    // argument and closes, skipping the type checks below.
                    if (oneKey) {
                        new OneKeyLogin().requestLoginToken(5000);
                        dismiss();
                        return;
                    }

                    // Order of choice: one-key login if it is listed and
                    // OneKeyLogin.tokenAvailable is set, else phone login if it is listed, else
                    // the general launcher. For example, a list holding only LOGIN_PHONE opens
                    // LoginDialog.
                    if (!Kits.Empty.check(Constants.LOGIN_TYPE_LIST) && Constants.LOGIN_TYPE_LIST.contains("LOGIN_ONEKEY") && OneKeyLogin.tokenAvailable) {
                        new OneKeyLogin().requestLoginToken(5000);
                    } else if(!Kits.Empty.check(Constants.LOGIN_TYPE_LIST) && Constants.LOGIN_TYPE_LIST.contains("LOGIN_PHONE")){
                        new LoginDialog().show(AwSDK.mActivity, true);
                    }else {
                        new LoginPageLauncher().showLoginDialog(activity);
                    }

                    dismiss();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_register"), v -> new RegisterDialog().show(activity))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_show"), v -> {
                    pwVisible = !pwVisible;
                    pwInput.setTransformationMethod(pwVisible ? showPwMethod : hidePwMethod);
                    // Swapping the transformation method resets the cursor, so the selection is
                    // moved back to the end of the text.
                    pwInput.setSelection(pwInput.getText().length());
                    pwShowIcon.setImageResource(ResourceUtil.getDrawableId(activity, pwVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_login"), v -> {
                    //防止没有同意协议让登录
                    if (agreeIcon != null && !agreeIcon.isSelected()) {
                        // No input is read until the agreement is selected. With no checkbox
                        // found, this check is skipped.
                        ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
                        return;
                    }

                    String inputAccount = accountInput.getText().toString();
                    String pw = pwInput.getText().toString();
                    // An empty account stops here with a toast. Whether the request is sent then
                    // depends only on Kits.checkPW accepting the password.
                    if (Kits.Empty.check(inputAccount)) {
                        ToastUtil.toast(ResourceUtil.getString("aw_please_input_account"));
                        return;
                    }
                    if (Kits.checkPW(pw)) {
                        // Taps that ClickUtils.isFastClick reports as too fast are logged and
                        // dropped before any request.
                        if (ClickUtils.isFastClick()) {
                            LogTool.e("登录防爆点击");
                            return;
                        }
                        // Only the MD5 hash of the password is passed on, with LOGIN_USER as the
                        // login type.
                        LoginApi.login(inputAccount, MD5Util.md5Encode(pw), null, null, "LOGIN_USER");
                    }
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_forget_pw"), v -> {
                    logEvent("app_click_forgotPassword");
                    // getText is null-guarded so the find-password dialog always receives a
                    // string, empty when nothing is typed.
                    String inputAccount = accountInput.getText() != null ? accountInput.getText().toString() : "";
                    new FindPasswordDialog().show(activity, dialog, inputAccount);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_forget_account"), v -> {
                    logEvent("app_click_forgotAccount");
                    new ForgetAccountDialog().showBindPhoneDialog(activity, dialog);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> WebPageOpener.open(activity, Constants.AGREEMENT_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_privacy"), v -> WebPageOpener.open(activity, Constants.PRIVACY_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), v -> {
                    if (agreeIcon != null) {
                        agreeIcon.setSelected(!agreeIcon.isSelected());
                        // The new selection is persisted, so the next dialog restores it when it
                        // opens.
                        MMKVUtils.setCheckAgreeAgreement(agreeIcon.isSelected());
                    }
                    if (!agreementChecked) {
                        agreementChecked = true;
                        logEvent("app_click_agree_agreement_privacy");
                    }
                })
                .build();
        dialog.show();
        // The previous dialog is closed only after this one is shown, so no moment passes with
        // neither window on screen.
        if (null != lastDialog) {
            lastDialog.dismiss();
        }
        // Re-applies the stored agreement state and the pre-filled account when the window reports
        // it is shown. The same work is also done directly below.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (getDialog(AccountLoginDialog.this) != null && getAgreeIcon(AccountLoginDialog.this) != null) {
                    if (Constants.IS_AGREE_POLICY) {
                        getAgreeIcon(AccountLoginDialog.this).setSelected(MMKVUtils.isCheckAgreeAgreement());
                    }
                }
                if (!Kits.Empty.check(account)) {
                    getAccountInput(AccountLoginDialog.this).setText(account);
                }
            }
        });
        // Must follow build() and show(): the lookups below need the inflated dialog, and the
        // click handlers above read these fields.
        agreementChecked = MMKVUtils.isCheckAgreeAgreement();
        agreeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        if (Constants.IS_AGREE_POLICY) {
            // The stored agreement is restored only when Constants.IS_AGREE_POLICY is set;
            // otherwise the checkbox keeps its layout default.
            agreeIcon.setSelected(MMKVUtils.isCheckAgreeAgreement());
        }
        accountInput = dialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        pwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        pwShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));

        // The password always starts masked, whatever pwVisible holds.
        pwInput.setTransformationMethod(hidePwMethod);
        if (!Kits.Empty.check(account)) {
            accountInput.setText(account);
        }
    }

    /**
     * The static accessors are used by the anonymous show listener. They return the fields as they
     * are at call time, which is null before showDialog assigns them.
     */
    public static BaseDialog getDialog(AccountLoginDialog accountLoginDialog) {
        return accountLoginDialog.dialog;
    }

    public static ImageView getAgreeIcon(AccountLoginDialog accountLoginDialog) {
        return accountLoginDialog.agreeIcon;
    }

    public static EditText getAccountInput(AccountLoginDialog accountLoginDialog) {
        return accountLoginDialog.accountInput;
    }

    /**
     * Queues an analytics event tagged with the device MAC through MMKVUtils.saveEventData.
     */
    public final void logEvent(String event) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = event;
        eventsBean.properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(eventsBean);
    }

    public final void dismiss() {
        // Does nothing when no dialog has been built yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
