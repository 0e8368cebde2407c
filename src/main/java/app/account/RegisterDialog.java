/*
 * Builds the registration dialog, keeps its input views in fields once it is shown, and checks the
 * form before asking the server to create the account. show must run before setAgreed or register,
 * because both read agreeIcon, which is only set after the dialog is shown. The agreement tick is
 * read from MMKVUtils when the dialog opens and written back on every tap, so its state carries
 * over to the next dialog. register stops at the first failed check, and only a form that passes
 * every check reaches LoginApi.register.
 */
package app.account;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.reward.LoginApi;

/**
 * 账号注册：账号、两次密码、同意协议；在服务端建号后登录。
 */
public class RegisterDialog {
    public BaseDialog dialog;
    public EditText accountInput, pwInput, againPwInput;
    public ImageView agreeIcon;

    public void show(Activity activity) {
        // Closes any dialog this instance showed before, so a second show does not stack two
        // dialogs and the fields point only at the new one's views.
        dismiss();
        // Width in dp: 360 in landscape, 330 in portrait.
        int width = Constants.IS_LANDSCAPE ? 360 : 330;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_register", getClass().getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), v -> dismiss())
                .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), v -> {
                    // The tick is flipped first, so the next line saves the state after the flip,
                    // not the old one.
                    setAgreed(activity, !agreeIcon.isSelected());
                    MMKVUtils.setCheckAgreeAgreement(agreeIcon.isSelected());
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> WebPageOpener.open(activity, Constants.AGREEMENT_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_privacy"), v -> WebPageOpener.open(activity, Constants.PRIVACY_URL))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_register"), v -> register(activity))
                .build();
        dialog.show();
        // The views are looked up only after show, so these fields are null until then; the click
        // handlers above read agreeIcon only when tapped, by which time it is set.
        accountInput = dialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        pwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        againPwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));
        agreeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        pwInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        againPwInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Restores the saved agreement state, so a user who ticked it before does not have to tick
        // it again.
        setAgreed(activity, MMKVUtils.isCheckAgreeAgreement());
    }

    public final void setAgreed(Activity activity, boolean agreed) {
        agreeIcon.setSelected(agreed);
        agreeIcon.setImageResource(ResourceUtil.getDrawableId(activity, agreed ? "aw_icon_check" : "aw_icon_uncheck"));
    }

    public final void register(Activity activity) {
        if (!agreeIcon.isSelected()) {
            ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
            return;
        }
        // Only the account is trimmed; passwords keep their leading and trailing spaces, so " abc"
        // and "abc" differ at the equality check below.
        String account = accountInput.getText().toString().trim();
        String pw = pwInput.getText().toString();
        String againPw = againPwInput.getText().toString();
        if (Kits.Empty.check(account)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_account"));
            return;
        }
        // 密码不合规时 checkPW 自己提示
        if (!Kits.checkPW(pw) || !Kits.checkPW(againPw)) {
            return;
        }
        if (!pw.equals(againPw)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
            return;
        }
        // The fast-click guard comes last, so it only drops a tap that passed every check; such a
        // tap is dropped without a message.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // 建号成功后 LoginApi 按账号登录处理登录结果
        LoginApi.register(activity, account, pw);
    }

    public final void dismiss() {
        // dialog is null until the first show, so dismiss can be called at any time.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
