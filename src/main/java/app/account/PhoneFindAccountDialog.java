/*
 * Recovers an account by phone in two steps inside one BaseDialog. The user first enters a phone
 * number and requests a code, then enters that code to look up the account. isInputNumStep and
 * toggleStep choose which of the two layouts is shown, and a successful request from the phone
 * step moves to the code step. showFindAccount must run first, because it builds the dialog and
 * caches the views that every handler reads. A successful lookup hands the result, as JSON, to
 * FindAccountDialog with this dialog as its parent.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.SdkApiFacade;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.FindAccountWithPhoneBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

public class PhoneFindAccountDialog {
    public BaseDialog dialog;
    public EditText phoneInput;
    public EditText codeInput;
    public RelativeLayout inputNumLayout;
    public RelativeLayout inputCodeLayout;
    public TextView phoneNumText;
    public TextView nextButton;
    public TextView sendButton;
    public SendVerifyCodeUtil nextSendUtil;
    public SendVerifyCodeUtil resendSendUtil;
    /**
     * True while the phone-number layout is shown and false on the code layout. Only toggleStep
     * changes it.
     */
    public boolean isInputNumStep = true;

    public void show(final Activity act, final Dialog lastDialog) {
        showFindAccount(act, lastDialog);
    }

    /**
     * 显示通过手机号找回账户弹窗
     */
    public void showFindAccount(final Activity act, Dialog parentDialog) {
        // Closes a dialog left from an earlier call on this instance before the field is replaced.
        dismissDialog();
        dialog = new BaseDialog.Builder(act, "aw_find_account_with_phone", getClass().getName())
                .widthDp(Constants.IS_LANDSCAPE ? 360 : 330)
                .addViewOnclick(ResourceUtil.getId(act, "iv_back"), v -> onBackClick(parentDialog, v))
                .addViewOnclick(ResourceUtil.getId(act, "tv_next"), v -> onNextClick(act, v))
                .addViewOnclick(ResourceUtil.getId(act, "tv_send"), v -> onResendClick(act, v))
                .addViewOnclick(ResourceUtil.getId(act, "tv_login"), v -> onLoginClick(act, v))
                .build();
        dialog.show();

        // 隐藏上一个弹窗
        if (parentDialog != null) parentDialog.dismiss();

        // 第一步输入手机号布局相关
        phoneInput = dialog.findViewById(ResourceUtil.getId(act, "et_phone"));
        codeInput = dialog.findViewById(ResourceUtil.getId(act, "et_code"));
        nextButton = dialog.findViewById(ResourceUtil.getId(act, "tv_next"));
        // 下一步按钮点击后实现倒计时
        nextSendUtil = new SendVerifyCodeUtil(nextButton);

        // 第二步输入验证码布局相关
        inputNumLayout = dialog.findViewById(ResourceUtil.getId(act, "rl_input_num"));
        inputCodeLayout = dialog.findViewById(ResourceUtil.getId(act, "rl_input_code"));
        phoneNumText = dialog.findViewById(ResourceUtil.getId(act, "tv_phone_num"));
        sendButton = dialog.findViewById(ResourceUtil.getId(act, "tv_send"));
        // 第二步重新发送按钮点击后实现倒计时
        resendSendUtil = new SendVerifyCodeUtil(sendButton);

    }

    // 弹窗中点击事件方法
    private void onBackClick(Dialog parentDialog, View v) {
        // On the phone step, back closes this dialog and reopens the parent. On the code step, it
        // returns to the phone step and keeps what was typed.
        if (isInputNumStep) {
            dismissDialog();
            if (parentDialog != null) parentDialog.show();
        } else {
            toggleStep();
        }
    }

    /**
     * The next button requests a code and advances to the code step; the resend button requests a
     * code without changing step.
     */
    private void onNextClick(Activity act, View v) {
        sendCode(act, true);
    }

    private void onResendClick(Activity act, View v) {
        sendCode(act, false);
    }

    private void onLoginClick(Activity act, View v) {
        verifyCode(act);
    }

    // 关闭弹框
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 切换显示“输入手机号”和“输入验证码”两个布局的开关
     */
    public void toggleStep() {
        isInputNumStep = !isInputNumStep;

        if (inputCodeLayout != null) {
            // 显示验证码输入框布局
            inputCodeLayout.setVisibility(isInputNumStep ? View.GONE : View.VISIBLE);
        }

        if (inputNumLayout != null) {
            // 显示手机号输入框布局
            inputNumLayout.setVisibility(isInputNumStep ? View.VISIBLE : View.GONE);
        }

        // 填写验证码页面展示手机号
        if (!isInputNumStep) {
            // Entering the code step shows the phone masked by maskPhone. An empty phone leaves
            // phoneNumText unchanged.
            String phone = phoneInput.getText().toString();
            phone = maskPhone(phone);
            if (!Kits.Empty.check(phone)) {
                phoneNumText.setText("发送至：" + phone);
            }
        }
        // This listener is installed again on every toggle and never removed. After the first
        // toggle the back key is consumed on both steps, so only iv_back changes step or closes
        // the dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 拦截返回操作
                return true;
            }
            return false;
        });
    }

    /**
     * 发送输入框验证码
     *
     * @param isNextStep 是否进入下一步
     */
    public final void sendCode(Activity act, boolean isNextStep) {
        // The phone is trimmed before checking, and the request is tagged with the purpose string
        // forgetAccount.
        String phone = phoneInput.getText().toString().trim();
        if (!Kits.checkPhone(phone)) {
            return;
        }
        SdkApiFacade.sendRegisterVerifyCode(act, phone, "forgetAccount", new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult result) {
                super.onNext(result);
                // Both countdowns start on every success, whichever button triggered the request.
                nextSendUtil.send("", "下一步");
                resendSendUtil.send("", "重新发送");
                if (isNextStep) {
                    toggleStep();
                }
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }
        });
    }

    /**
     * 验证发送的验证码
     */
    public final void verifyCode(Activity act) {
        // The code and phone are trimmed. Only the code is validated here, because the phone
        // already passed checkPhone when the code was requested.
        String code = codeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (!Kits.checkVerifyCode(code)) {
            return;
        }
        SdkApiFacade.findAccountWithPhone(act, phone, code, new BaseHttpListener<FindAccountWithPhoneBean>() {
            @Override
            public void onNext(FindAccountWithPhoneBean result) {
                super.onNext(result);
                // FindAccountDialog receives the lookup result as a JSON string, with this dialog
                // passed as its parent.
                String data = FastJsonUtils.toJson(result);
                // 显示FindAccountDialog
                new FindAccountDialog().show(act, dialog, data, 2);
                // Afterwards this dialog returns to the phone step, so it starts there if it is
                // shown again.
                toggleStep();
            }
        });
    }

    /**
     * 对手机号中间四位进行隐藏操作
     *
     * @param content 要脱敏隐藏的手机号
     * @return 操作后的手机号
     */
    public String maskPhone(String content) {
        // An input of 11 or more characters keeps the first three and everything from index 7, for
        // example 12345678901 becomes 123****8901. Shorter input is returned unchanged, and null
        // or empty input gives an empty string.
        String res = "";
        if (!Kits.Empty.check(content)) {
            if (content.length() >= 11) {
                res = content.substring(0, 3) + "****" + content.substring(7, content.length());
            } else {
                res = content;
            }
        }
        return res;
    }

}
