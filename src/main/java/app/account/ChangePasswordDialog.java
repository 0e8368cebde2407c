/*
 * Builds and runs a change-password dialog with old, new and confirm fields, each of which can be
 * toggled between masked and plain text by its eye icon. show() inflates the layout, wires the
 * clicks and binds the views into fields that the toggle and submit handlers then share. Submit
 * checks all three inputs locally, requires the new and confirm values to match, and sends them to
 * SdkApiFacade.alterPassword. On a successful reply it stores the returned user info and closes
 * the dialog.
 */
package app.account;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.net.SdkApiFacade;

// 修改密码弹窗。
public class ChangePasswordDialog {
    /**
     * Taken from AwSDK.mActivity once, when the object is constructed. It is used for the layout,
     * every resource-id lookup and the password request.
     */
    public final Activity activity;
    public BaseDialog dialog;

    public EditText oldPwEdit;
    public EditText newPwEdit;
    public EditText againPwEdit;
    public ImageView oldShowIcon;
    public ImageView newShowIcon;
    public ImageView againShowIcon;

    /**
     * These are shared framework singletons: the show method displays text as typed, and the hide
     * method masks it with dots.
     */
    public final HideReturnsTransformationMethod showPwMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePwMethod = PasswordTransformationMethod.getInstance();

    /**
     * One flag per field, where true means the text is shown in plain form. Each toggle flips its
     * flag, and show() resets all three to false.
     */
    public boolean oldPwVisible;
    public boolean newPwVisible;
    public boolean againPwVisible;

    public ChangePasswordDialog() {
        activity = AwSDK.mActivity;
    }

    // 弹出修改密码弹窗。
    public void show() {
        // Closing any dialog already held by this instance means that calling show() twice does
        // not leave an older copy on screen.
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_alter_pw", this.getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClicked)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_old_show"), this::toggleOldPwVisible)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_new_show"), this::toggleNewPwVisible)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_again_show"), this::toggleAgainPwVisible)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_forget_pw"), v -> new FindPasswordDialog().show(activity, dialog, ""))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_alter"), this::onSubmitClicked)
                .build();
        dialog.show();
        // The view fields are only bound after the dialog is built and shown, so the toggle and
        // submit handlers depend on show() having run first.
        oldShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_old_show"));
        newShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_new_show"));
        againShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_again_show"));
        oldPwEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_old_pw"));
        newPwEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
        againPwEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));
        // Each opening starts with every field masked, which keeps the flags consistent with the
        // transformation methods set just below.
        oldPwVisible = newPwVisible = againPwVisible = false;
        oldPwEdit.setTransformationMethod(hidePwMethod);
        newPwEdit.setTransformationMethod(hidePwMethod);
        againPwEdit.setTransformationMethod(hidePwMethod);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void toggleOldPwVisible(View v) {
        oldPwVisible = !oldPwVisible;
        setPwVisible(oldPwEdit, oldPwVisible, oldShowIcon);
    }

    private void toggleNewPwVisible(View v) {
        newPwVisible = !newPwVisible;
        setPwVisible(newPwEdit, newPwVisible, newShowIcon);
    }

    private void toggleAgainPwVisible(View v) {
        againPwVisible = !againPwVisible;
        setPwVisible(againPwEdit, againPwVisible, againShowIcon);
    }

    private void onSubmitClicked(View v) {
        submitPassword();
    }

    /**
     * Applies one visibility state to a field and its icon, and skips either part when it is null.
     * For example, visible=true uses showPwMethod and the "aw_icon_pw_show" drawable, while false
     * uses hidePwMethod and "aw_icon_pw_hint".
     */
    public final void setPwVisible(EditText editView, boolean visible, ImageView imageView) {
        if (null != editView) {
            TransformationMethod transformationMethod = visible ? showPwMethod : hidePwMethod;
            editView.setTransformationMethod(transformationMethod);
            // Swapping the transformation method rebuilds the displayed text, so the cursor is
            // moved back to the end of the input.
            editView.setSelection(editView.getText().length());
        }
        if (null != imageView) {
            int drawableId = visible ? ResourceUtil.getDrawableId(activity, "aw_icon_pw_show") : ResourceUtil.getDrawableId(activity, "aw_icon_pw_hint");
            imageView.setImageResource(drawableId);
        }
    }

    /**
     * Validation runs in a fixed order: old, new and confirm each go through Kits.checkPW, and
     * then new and confirm must be equal. The first failed check stops the submit, and only a
     * mismatch shows its own toast here.
     */
    public final void submitPassword() {
        String oldPw = oldPwEdit.getText().toString();
        String newPw = newPwEdit.getText().toString();
        String againPw = againPwEdit.getText().toString();
        if (!Kits.checkPW(oldPw)) return;
        if (!Kits.checkPW(newPw)) return;
        if (!Kits.checkPW(againPw)) return;
        // The old password is never compared with the new one, so reusing the same value passes
        // this step.
        if (!newPw.equals(againPw)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
            return;
        }
        // Only onNext is overridden, so failed requests fall back to BaseHttpListener's default
        // handling and the dialog stays open.
        SdkApiFacade.alterPassword(activity, oldPw, newPw, againPw, new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(LoginResultBean result) {
                super.onNext(result);
                // The returned user data replaces the stored user info before the success toast
                // and the dismiss.
                MMKVUtils.saveUserInfo(result.data);
                ToastUtil.toast(ResourceUtil.getString("aw_alter_pw_success"));
                dismiss();
            }
        });
    }

    /**
     * This is safe to call before show(), because dialog is still null then.
     */
    public final void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
