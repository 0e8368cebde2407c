/*
 * Shows a dialog that binds a phone number to the logged-in account, with send-code and bind
 * buttons wired to this instance's handlers. showDialog must run first, because it fills
 * phoneEdit, codeEdit and sendCodeUtil, which sendVerifyCode and bindPhone read. The isFirstBind
 * flag picks the path. A first bind hides the close icon, blocks the back key and goes through
 * LoginApi.bindPhoneLogin. Otherwise the stored token is sent through SdkApiFacade.bindPhone and
 * the cached user info is marked as bound. The static promptBindPhoneIfNeeded decides from stored
 * state whether to open the ordinary variant.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ApiError;
import app.net.SdkApiFacade;
import app.reward.LoginApi;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.Date;

/**
 * 绑定手机号
 */
public class BindPhoneDialog {
    /**
     * Taken from AwSDK.mActivity once at construction and used for every resource lookup and
     * request this instance makes.
     */
    public final Activity activity;
    public BaseDialog dialog;
    public EditText phoneEdit;
    public EditText codeEdit;
    public SendVerifyCodeUtil sendCodeUtil;
    /**
     * Static flags read only by promptBindPhoneIfNeeded; remindAfterDays is the minimum number of
     * whole days since registration before the prompt may appear.
     */
    public static boolean needBindPhone;
    public static int remindAfterDays;

    public BindPhoneDialog() {
        this.activity = AwSDK.mActivity;
    }

    public void showBindPhone() {
        showDialog(false, null);
    }

    public void showDialog(boolean isFirstBind, String bindBtnKey) {
        // Closes a dialog this instance already holds, so calling showDialog twice does not stack
        // two dialogs.
        dismissDialog();
        MMKVUtils.saveEventData("app_show_bind_phone");

        // The lambdas capture isFirstBind and bindBtnKey, so clicks use the values passed to this
        // call; bindBtnKey is used only on the first-bind path.
        dialog = new BaseDialog.Builder(activity, "aw_dialog_bind_phone", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClicked)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_send"), v -> onSendCodeClicked(isFirstBind, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_bind"), v -> onBindClicked(isFirstBind, bindBtnKey, v))
                .build();
        dialog.show();

        phoneEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        codeEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView tvSend = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        // The countdown helper on the send button is triggered only after the server accepts a
        // send request, not on every tap.
        sendCodeUtil = new SendVerifyCodeUtil(tvSend);

        // 如果是第一次绑定,隐藏关闭按钮,拦截回退按钮
        if (isFirstBind) {
            TextView tvHint = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
            tvHint.setText(ResourceUtil.getString("aw_first_bind_phone_hint"));
            ImageView ivClose = dialog.findViewById(ResourceUtil.getId(activity, "iv_close"));
            ivClose.setVisibility(View.INVISIBLE);

            // 屏蔽返回键
            dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    private void onCloseClicked(View v) {
        dismissDialog();
    }

    private void onSendCodeClicked(boolean isFirstBind, View v) {
        sendVerifyCode(isFirstBind);
    }

    private void onBindClicked(boolean isFirstBind, String bindBtnKey, View v) {
        bindPhone(activity, isFirstBind, bindBtnKey);
    }

    /**
     * Returns at the first failed check: flag off, no cached user, already bound, login type other
     * than LOGIN_WEIXIN or LOGIN_VISITOR, already prompted today, or too few days since
     * registration. Only when all checks pass is the day stamped and the dialog shown.
     */
    public static void promptBindPhoneIfNeeded() {
        if (!needBindPhone) {
            return;
        }

        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            return;
        }

        if (userInfo.is_bind_mobile == 1) {
            return;
        }

        // 需要绑定的条件:游客或微信登录
        String loginType = userInfo.type;
        if (!loginType.equals("LOGIN_WEIXIN") && !loginType.equals("LOGIN_VISITOR")) {
            return;
        }

        // 今天已经进入过一次游戏,等明天
        long lastEnterGameTimestamp = MMKVUtils.getLastEnterGameTime();
        if (Kits.isToday(new Date(lastEnterGameTimestamp))) {
            return;
        }

        // 注册天数小于设置的天数不需要提示
        long createTimestamp = userInfo.new_game_user_regtime;
        // Registration time is treated as seconds, so the current milliseconds are divided by
        // 1000, and integer division floors the result to whole days. For example, 200000 seconds
        // ago gives 2, which returns here when remindAfterDays is 3.
        long days = (System.currentTimeMillis() / 1000 - createTimestamp) / (60 * 60 * 24);
        if (days < remindAfterDays) {
            return;
        }

        // The day is stamped before showing, so a second call on the same day stops at the isToday
        // check above.
        MMKVUtils.setLastEnterGameTime(System.currentTimeMillis());
        new BindPhoneDialog().showBindPhone();
    }

    /**
     * An invalid number sends nothing and shows no message.
     */
    public final void sendVerifyCode(boolean isFirstBind) {
        String mobile = phoneEdit.getText().toString();
        boolean isPhone = Kits.checkPhone(mobile);
        if (isPhone) {
            SdkApiFacade.sendBindPhoneVerifyCode(activity, isFirstBind, mobile, new BaseHttpListener<BaseHttpResult>() {
                @Override
                public void onNext(BaseHttpResult result) {
                    super.onNext(result);
                    sendCodeUtil.send();
                    ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
                }

                @Override
                public void onFail(ApiError error) {
                    super.onFail(error);
                    // A 401 closes the dialog; other failures leave it open so the user can try
                    // again.
                    if (error.getType() == 401) {
                        dismissDialog();
                    }
                }
            });
        }
    }

    /**
     * Both the number and the code must pass their checks; otherwise no request is made and
     * nothing is shown.
     */
    public final void bindPhone(Activity activity, boolean isFirstBind, String bindBtnKey) {
        String mobile = phoneEdit.getText().toString();
        String verify = codeEdit.getText().toString();
        boolean checkPhone = Kits.checkPhone(mobile);
        boolean checkCode = Kits.checkVerifyCode(verify);
        if (checkPhone && checkCode) {
            if (isFirstBind) {
                // Here the dialog closes only on success; a failed first bind leaves it open with
                // the back key still blocked.
                LoginApi.bindPhoneLogin(mobile, verify, bindBtnKey, new BaseHttpListener<LoginResultBean>() {
                    @Override
                    public void onNext(LoginResultBean result) {
                        super.onNext(result);
                        dismissDialog();
                    }
                });

            } else {
                SdkApiFacade.bindPhone(activity, mobile, verify, MMKVUtils.getToken(), new BaseHttpListener<BaseHttpResult>() {
                    @Override
                    public void onNext(BaseHttpResult result) {
                        super.onNext(result);
                        // Marking the cached user as bound makes later promptBindPhoneIfNeeded
                        // calls return early.
                        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                        if (userInfo != null) {
                            userInfo.is_bind_mobile = 1;
                            MMKVUtils.saveUserInfo(userInfo);
                        }

                        ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
                        dismissDialog();
                        // 绑定手机后刷新全局悬浮窗
                        FloatBallHelper.get().webViewReLoad();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        super.onFail(error);
                        if (error.getType() == 401) {
                            dismissDialog();
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing before a dialog has been built; the field keeps its reference after dismissal.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
