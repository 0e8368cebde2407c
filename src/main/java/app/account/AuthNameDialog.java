/*
 * Shows the real-name form (name plus ID number) and submits it. On success it saves the result,
 * reloads the float ball web view, and then either resumes a payment that was blocked or shows the
 * server's message. The static flags tell other dialogs whether the flow is pending, whether the
 * form is up and whether the info dialog is up. current holds the last instance that was shown, so
 * a new show closes the old form. pendingPay is set by showAuthForPay, dropped when a for-pay form
 * is closed, and consumed when certification succeeds.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.net.SdkApiFacade;
import app.reward.AuthManager;

/**
 * 实名认证弹窗：姓名 + 身份证号。认证结果由 AuthManager 保存，并经它的实名策略回调给游戏
 * (AwSDKNotifier.notifyAuth)；因实名被拦下(407)的支付在认证后继续。
 */
public class AuthNameDialog {

    /**
     * 实名弹窗待显示或显示中。更新弹窗显示时先不弹，更新弹窗关闭后再弹出。
     */
    public static volatile boolean isShowing;
    /**
     * 实名表单显示中
     */
    public static volatile boolean authShowing;
    /**
     * 认证结果提示显示中
     */
    public static volatile boolean infoShowing;
    /**
     * 因未实名被拦下、认证后要继续的支付
     */
    public static PayHandData pendingPay;
    /**
     * The instance whose form was shown last. A new show dismisses this form before taking its
     * place.
     */
    public static AuthNameDialog current;

    public BaseDialog dialog;
    public BaseDialog infoDialog;
    public EditText nameInput;
    public EditText cardInput;
    /**
     * Set by show. When true, closing the form with the close button also drops pendingPay.
     */
    public boolean forPay;

    /**
     * 必须实名（防沉迷体验时长用完、游戏主动调起）：不可关闭
     */
    public static void show() {
        // Posted to the main looper, so this can be called from any thread; the instance is
        // created on the main thread.
        MainLooper.getInstance().post(() -> new AuthNameDialog().show(null, false, "", false));
    }

    /**
     * 下单前检查要求实名：可关闭
     */
    public static void showAuth() {
        MainLooper.getInstance().post(() -> new AuthNameDialog().show(null, true, "", false));
    }

    /**
     * 支付因未实名被拦下：认证成功后以原支付方式继续这笔支付
     */
    public static void showAuthForPay(boolean closeable, PayHandData payHandData) {
        pendingPay = payHandData;
        // pendingPay is assigned before posting, so it is already in place when the form is built.
        MainLooper.getInstance().post(() -> new AuthNameDialog().show(null, closeable, "", true));
    }

    /**
     * @param activity  为 null 时用 AwSDK.mActivity
     * @param closeable 是否显示关闭按钮、允许返回键关闭
     * @param hint      提示文字，为空时用布局中的默认提示
     * @param forPay    是否为被拦下的支付而实名
     */
    public void show(Activity activity, boolean closeable, String hint, boolean forPay) {
        // Set before the early returns below, so a request deferred by the update dialog stays
        // marked as pending.
        isShowing = true;
        if (UpdateDialog.updateDialogShowing) {
            // 更新弹窗关闭时会再调起
            return;
        }
        final Activity act = activity != null ? activity : AwSDK.mActivity;
        // With a destroyed activity nothing is shown, and isShowing keeps the value set above.
        if (ContextUtil.isDestroy(act)) {
            return;
        }
        if (current != null) {
            current.dismiss();
        }
        current = this;
        this.forPay = forPay;
        dialog = new BaseDialog.Builder(act, "aw_dialog_auth_name", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(act, "iv_close"), v -> onCloseClick())
                .addViewOnclick(ResourceUtil.getId(act, "tv_submit"), v -> submit(act))
                .build();
        // Touching outside the dialog never cancels it. Only the close button or a successful
        // submit dismisses the form.
        dialog.setCancelable(false);
        dialog.show();
        authShowing = true;
        if (AwSDK.showAuthNameListener != null) {
            AwSDK.showAuthNameListener.onShow();
        }
        // Only the mandatory case (closeable false) also opens the retain gift dialog.
        if (!closeable) {
            // 必须实名时一并给出留存礼包（可领取礼包，或切换账号）
            RetainGiftDialog.showRetainGift();
        }
        // 不可关闭时返回键被消费
        dialog.setOnKeyListener((d, keyCode, event) -> !closeable && keyCode == KeyEvent.KEYCODE_BACK);
        // This listener clears only authShowing. isShowing is cleared by onCloseClick and
        // onCertified.
        dialog.setOnDismissListener(d -> authShowing = false);
        dialog.findViewById(ResourceUtil.getId(act, "iv_close")).setVisibility(closeable ? View.VISIBLE : View.GONE);
        TextView hintText = dialog.findViewById(ResourceUtil.getId(act, "tv_hint"));
        // An empty hint leaves the layout's default text in place.
        if (!Kits.Empty.check(hint)) {
            hintText.setText(hint);
        }
        nameInput = dialog.findViewById(ResourceUtil.getId(act, "et_name"));
        cardInput = dialog.findViewById(ResourceUtil.getId(act, "et_id_card"));
    }

    private void onCloseClick() {
        isShowing = false;
        if (forPay) {
            pendingPay = null;
        }
        dismiss();
    }

    /**
     * Both values are trimmed first. The name is checked before the ID number, and a bad name
     * shows its own toast.
     */
    public final void submit(Activity activity) {
        String name = nameInput.getText().toString().trim();
        String card = cardInput.getText().toString().trim();
        if (!Kits.checkName(name)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }
        // 身份证号不合法时 checkIdCard 自己提示
        if (!Kits.checkIdCard(card, true)) {
            return;
        }
        SdkApiFacade.certifyRealName(activity, name, card, new BaseHttpListener<AuthNameBean>() {
            @Override
            public void onNext(AuthNameBean result) {
                super.onNext(result);
                // A response without data leaves the form open and shows no message.
                if (result == null || result.data == null) {
                    return;
                }
                onCertified(activity, result.data);
            }
        });
    }

    /**
     * Order matters here: the form closes and the result is saved before any payment resumes.
     */
    public final void onCertified(Activity activity, AuthNameBean.DataBean data) {
        isShowing = false;
        dismiss();
        ToastUtil.toast(ResourceUtil.getString("aw_auth_success"));
        // 保存结果并重新执行实名策略（其中 AwSDKNotifier.notifyAuth 通知游戏）
        AuthManager.saveAuthResult(data.is_adult, data.sex, data.age, data.birth_date, data.left_play_time, data.msg);
        FloatBallHelper.get().webViewReLoad();
        // pendingPay is read and cleared before the payment is resumed, so a later certification
        // cannot resume the same payment again.
        PayHandData payHandData = pendingPay;
        pendingPay = null;
        if (payHandData != null) {
            // 继续被拦下的支付
            SdkApiFacade.pay(payHandData.payType, payHandData.payData);
        } else if (!Kits.Empty.check(data.msg)) {
            // The server message is shown only when no payment was resumed.
            showInfo(activity, data.msg);
        }
    }

    /**
     * 认证结果提示（服务端给出的防沉迷说明）
     */
    public final void showInfo(Activity activity, String msg) {
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        infoDialog = new BaseDialog.Builder(activity, "aw_dialog_auth_info", getClass().getName())
                .widthDp(300)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> infoDialog.dismiss())
                .build();
        infoDialog.show();
        // Set after show. The dismiss listener clears it however the dialog closes, whether by
        // confirm or otherwise.
        infoShowing = true;
        infoDialog.setOnDismissListener(d -> infoShowing = false);
        TextView msgText = infoDialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        msgText.setText(msg);
    }

    /**
     * isShowing is left untouched here. Callers that end the whole flow clear it themselves.
     */
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        authShowing = false;
    }
}
