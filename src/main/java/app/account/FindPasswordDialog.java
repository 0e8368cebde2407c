/*
 * Runs a two-step password reset inside one BaseDialog. Step 1 takes an account and a phone number
 * and requests a code; step 2 takes the code and the new password twice and submits the reset.
 * buildDialog creates the dialog, hides the caller's lastDialog and caches the view references
 * that every later handler reads, so it must run before any click arrives. The isStep1 flag and
 * toggleStep decide which layout is visible, and both the back button and a successful step-1 code
 * request drive that switch. A successful reset, or back from step 1, shows the caller's dialog
 * again and dismisses this one.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.SdkApiFacade;
import app.http.ApiError;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

public class FindPasswordDialog {
    // 弹窗及视图组件
    public BaseDialog dialog;

    // 步骤1组件
    public RelativeLayout step1Layout;
    public EditText accountInput;
    public EditText phoneInput;
    public TextView affirmButton;
    public SendVerifyCodeUtil step1SendUtil;

    // 步骤2组件
    public RelativeLayout step2Layout;
    public EditText codeInput;
    public ImageView newPwShowIcon;
    public ImageView againPwShowIcon;
    public EditText newPwInput;
    public EditText againPwInput;
    public TextView sendButton;
    public SendVerifyCodeUtil step2SendUtil;

    // 状态变量
    public boolean isStep1 = true;
    /**
     * Each click handler flips its flag before calling togglePasswordVisibility, so the flag
     * always names the state now displayed. The starting value false matches the mask that
     * buildDialog applies.
     */
    public boolean isNewPwVisible = false;
    public boolean isAgainPwVisible = false;

    // 密码转换方式
    public final HideReturnsTransformationMethod plainTransform = HideReturnsTransformationMethod.getInstance();
    /**
     * One shared masking instance is used for both new-password fields, both at setup and when
     * visibility is toggled back off.
     */
    public final TransformationMethod maskTransform = PasswordTransformationMethod.getInstance();

    public void show(final Activity act, final Dialog lastDialog, final String account) {
        buildDialog(act, lastDialog, account);
    }

    /**
     * 构建并显示找回密码弹窗
     *
     * @param account    账号
     */
    public void buildDialog(final Activity act, final Dialog lastDialog, final String account) {
        // Closes a dialog left from an earlier call on this same instance before the field is
        // overwritten. Without this, the old dialog would stay on screen with no reference to it.
        dismissDialog();
        // Width is 360 dp in landscape and 330 dp in portrait.
        int width = Constants.IS_LANDSCAPE ? 360 : 330;
        dialog = new BaseDialog.Builder(act, "aw_dialog_find_password", getClass().getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(act, "iv_back"), v -> onBackClick(lastDialog, v))
                .addViewOnclick(ResourceUtil.getId(act, "tv_affirm"), v -> onAffirmClick(v))
                .addViewOnclick(ResourceUtil.getId(act, "tv_send"), v -> onSendClick(v))
                .addViewOnclick(ResourceUtil.getId(act, "tv_affirm2"), v -> onAffirm2Click(lastDialog, v))
                .addViewOnclick(ResourceUtil.getId(act, "iv_new_show"), v -> onNewShowClick(v))
                .addViewOnclick(ResourceUtil.getId(act, "iv_again_show"), v -> onAgainShowClick(v))
                .addViewOnclick(ResourceUtil.getId(act, "tv_question"), v -> onQuestionClick(act, v))
                .build();
        dialog.show();

        // 隐藏前一个弹窗
        if (lastDialog != null) lastDialog.dismiss();

        // 初始化步骤1组件
        ImageView backIcon = dialog.findViewById(ResourceUtil.getId(act, "iv_back"));
        step1Layout = dialog.findViewById(ResourceUtil.getId(act, "rl_find_password_step1"));
        accountInput = dialog.findViewById(ResourceUtil.getId(act, "et_account"));
        phoneInput = dialog.findViewById(ResourceUtil.getId(act, "et_phone"));
        affirmButton = dialog.findViewById(ResourceUtil.getId(act, "tv_affirm"));

        // 初始化步骤2组件
        step2Layout = dialog.findViewById(ResourceUtil.getId(act, "rl_find_password_step2"));
        codeInput = dialog.findViewById(ResourceUtil.getId(act, "et_code"));
        newPwShowIcon = dialog.findViewById(ResourceUtil.getId(act, "iv_new_show"));
        againPwShowIcon = dialog.findViewById(ResourceUtil.getId(act, "iv_again_show"));
        newPwInput = dialog.findViewById(ResourceUtil.getId(act, "et_new_pw"));
        againPwInput = dialog.findViewById(ResourceUtil.getId(act, "et_again_pw"));
        TextView affirm2Button = dialog.findViewById(ResourceUtil.getId(act, "tv_affirm2"));
        sendButton = dialog.findViewById(ResourceUtil.getId(act, "tv_send"));

        // 设置密码输入转换
        newPwInput.setTransformationMethod(maskTransform);
        againPwInput.setTransformationMethod(maskTransform);

        // 初始化发送工具
        step1SendUtil = new SendVerifyCodeUtil(affirmButton);
        step2SendUtil = new SendVerifyCodeUtil(sendButton);

        // 显示监听器
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A non-empty account is written into the account field both in this listener and
                // directly below. An empty or missing account leaves the field as the layout
                // defines it.
                if (!Kits.Empty.check(account)) {
                    accountInput.setText(account);
                }
            }
        });

        // 设置账号
        if (!Kits.Empty.check(account)) {
            accountInput.setText(account);
        }
    }

    /**
     * Back from step 1 leaves the flow and restores the caller's dialog. Back from step 2 only
     * returns to step 1, and the inputs are kept because toggleStep changes visibility alone.
     */
    private void onBackClick(Dialog lastDialog, View v) {
        // Unlike PhoneFindAccountDialog, the parent is shown before this dialog is dismissed.
        if (isStep1) {
            if (lastDialog != null) lastDialog.show();
            dismissDialog();
        } else {
            toggleStep();
        }
    }

    /**
     * The step-1 confirm button requests a code and moves to step 2 on success. The step-2 send
     * button requests a code again without changing step.
     */
    private void onAffirmClick(View v) {
        sendCode(true);
    }

    private void onSendClick(View v) {
        sendCode(false);
    }

    private void onAffirm2Click(Dialog lastDialog, View v) {
        resetPassword(lastDialog);
    }

    private void onNewShowClick(View v) {
        isNewPwVisible = !isNewPwVisible;
        togglePasswordVisibility(newPwInput, isNewPwVisible, newPwShowIcon);
    }

    private void onAgainShowClick(View v) {
        isAgainPwVisible = !isAgainPwVisible;
        togglePasswordVisibility(againPwInput, isAgainPwVisible, againPwShowIcon);
    }

    /**
     * The click event is recorded first. If KEFU_MENU_URL is set, its page opens through
     * FloatBallHelper. Otherwise ServiceDialog appears only when IS_SHOW_SERVICE_DIALOG is true,
     * and if it is false the tap has no visible effect.
     */
    private void onQuestionClick(Activity act, View v) {
        trackEvent("app_click_contactService");
        if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
            FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
        } else {
            if (Constants.IS_SHOW_SERVICE_DIALOG) {
                new ServiceDialog().showDialog(act);
            }
        }
    }

    /**
     * 切换密码输入框的可见性（密码/明文）
     *
     * @param input  密码输入框
     * @param isShow 显示状态
     * @param icon   图标
     */
    public final void togglePasswordVisibility(EditText input, boolean isShow, ImageView icon) {
        // With isShow true, the field gets plainTransform and the icon gets aw_icon_pw_show; with
        // false, it gets maskTransform and aw_icon_pw_hint. A null input or null icon skips only
        // its own half.
        if (input != null) {
            input.setTransformationMethod(isShow ? plainTransform : maskTransform);
            // 进行光标的位置保持显示在文本的结束位置
            input.setSelection(input.getText().length());
        }
        if (icon != null) {
            String iconName = isShow ? "aw_icon_pw_show" : "aw_icon_pw_hint";
            // The drawable is resolved against AwSDK.mActivity rather than the Activity passed to
            // buildDialog.
            int iconRes = ResourceUtil.getDrawableId(AwSDK.mActivity, iconName);
            icon.setImageResource(iconRes);
        }
    }

    /**
     * 关闭dialog
     */
    public final void dismissDialog() {
        // Does nothing before buildDialog has run. A dismissed dialog stays referenced in the
        // field afterwards.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 发送验证码
     *
     * @param isAffirmStep 是否在确认步骤
     */
    public final void sendCode(boolean isAffirmStep) {
        // Both values come from the step-1 fields even when the step-2 resend button calls this
        // method. The code therefore always goes to the account and phone entered on step 1.
        String account = accountInput.getText().toString();
        String phone = phoneInput.getText().toString();

        // 验证输入
        if (Kits.Empty.check(account)) {
            ToastUtil.toast("请输入正确的账号");
            return;
        }
        // A phone rejected by Kits.checkPhone returns here with no toast from this method, unlike
        // the empty-account case above.
        if (!Kits.checkPhone(phone)) {
            return;
        }
        // 发送验证码请求
        if (!Kits.Empty.check(account) && Kits.checkPhone(phone)) {
            SdkApiFacade.sendPasswordResetCode(AwSDK.mActivity, account, phone,
                    new BaseHttpListener<BaseHttpResult>() {
                        @Override
                        public void onNext(BaseHttpResult result) {
                            super.onNext(result);
                            // Only the step-1 confirm path switches to step 2; a resend from step
                            // 2 stays on step 2.
                            if (isAffirmStep) {
                                toggleStep();
                            }
                            // Both countdown helpers are started on every success, whichever
                            // button was pressed. Each one is given the label of its own button.
                            step1SendUtil.send("", "确认");
                            step2SendUtil.send("", "重新发送");
                            ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
                        }

                        @Override
                        public void onFail(ApiError exception) {
                            super.onFail(exception);
                        }
                    });
        }
    }

    /**
     * Validates the code and both passwords with Kits and requires the two passwords to match. It
     * then submits the phone, code and both passwords; the account entered on step 1 is not part
     * of this request.
     */
    public final void resetPassword(Dialog lastDialog) {
        String code = codeInput.getText().toString();
        String newPw = newPwInput.getText().toString();
        String againPw = againPwInput.getText().toString();
        String phone = phoneInput.getText().toString();

        // Failing any of the three Kits checks returns with no toast from this method. The
        // mismatch check runs only after all three pass.
        if (!Kits.checkPW(newPw) || !Kits.checkPW(againPw) || !Kits.checkVerifyCode(code)) {
            return;
        }
        if (!newPw.equals(againPw)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
            return;
        }
        // 发起设置新密码的请求
        SdkApiFacade.resetUserPassword(AwSDK.mActivity, phone, code, newPw, againPw,
                new BaseHttpListener<BaseHttpResult>() {
                    @Override
                    public void onNext(BaseHttpResult result) {
                        super.onNext(result);
                        ToastUtil.toast(ResourceUtil.getString("aw_alter_pw_success"));
                        // On success the caller's dialog is shown before this one is dismissed,
                        // the same order onBackClick uses.
                        if (lastDialog != null) {
                            lastDialog.show();
                        }
                        // 关闭当前dialog
                        dismissDialog();
                    }

                    @Override
                    public void onFail(ApiError exception) {
                        super.onFail(exception);
                    }
                });
    }

    /**
     * 切换步骤视图
     */
    public final void toggleStep() {
        // Unlike PhoneFindAccountDialog, no back-key listener is set here, so the hardware back key
        // keeps its default handling on both steps.
        isStep1 = !isStep1;
        // Exactly one layout is visible after each call: isStep1 true shows step 1 and hides step
        // 2, and false does the reverse. A null layout is simply skipped.
        if (step1Layout != null) {
            step1Layout.setVisibility(isStep1 ? View.VISIBLE : View.GONE);
        }
        if (step2Layout != null) {
            step2Layout.setVisibility(isStep1 ? View.GONE : View.VISIBLE);
        }
    }

    // ======================== 工具方法 ========================

    /**
     * 埋点事件
     */
    public final void trackEvent(String eventName) {
        // Builds one event record that carries the event name and the device MAC under the key
        // mac, then hands it to MMKVUtils.saveEventData.
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = eventName;
        eventsBean.properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(eventsBean);
    }
}
