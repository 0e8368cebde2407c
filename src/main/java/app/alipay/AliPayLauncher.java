/*
 * Starts an Alipay payment with the order string from the order response and routes the outcome to
 * PayResultChecker. launch runs the blocking PayTask.payV2 on a network thread and posts the
 * result back to the main thread, where onResult runs. callback is static, so one setCallback
 * serves every later payment, and it runs after every outcome.
 */
package app.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.Map;

import app.account.PayResultChecker;

/**
 * 支付宝支付：在后台线程用下单返回的订单串调起支付宝，结果回到主线程交给游戏；支付宝说已付时以服务端订单状态为准。
 */
public class AliPayLauncher {

    /**
     * 支付宝返回后的回调（支付弹窗刷新余额）
     */
    public static Runnable callback;

    public static void setCallback(Runnable runnable) {
        callback = runnable;
    }

    public static void launch(PayResultBean.DataBean data, PayData payData) {
        // The activity is read once, when launch is called, and used by the payment task later.
        final Activity activity = AwSDK.mActivity;
        final String orderInfo = data.PAY_INFO;
        if (Kits.Empty.check(orderInfo)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pay_interface_data_empty"));
            // A null result goes through the failure branch of onResult, so the game still hears
            // of a failure and callback still runs.
            onResult(null, payData);
            return;
        }
        AppExecutors.getInstance().networkIO().execute(() -> {
            // payV2 blocks until Alipay returns, which is why it runs off the main thread.
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            MainLooper.getInstance().post(() -> onResult(result, payData));
        });
    }

    /**
     * resultStatus：9000 成功，8000 / 6004 处理中（都向服务端确认），6001 用户取消，其余失败
     */
    public static void onResult(Map<String, String> result, PayData payData) {
        // A null result gives empty status and memo, which lands in the failure branch with the
        // default failure text.
        String status = result == null ? "" : result.get("resultStatus");
        String memo = result == null ? "" : result.get("memo");
        LogTool.d("支付宝返回：" + result);
        if ("9000".equals(status) || "8000".equals(status) || "6004".equals(status)) {
            new PayResultChecker().check(payData, true);
        } else if ("6001".equals(status)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pay_cancel"));
            PayResultChecker.tellCancel(payData);
        } else {
            // Alipay's memo is shown when present, otherwise the generic failure string.
            String msg = Kits.Empty.check(memo) ? ResourceUtil.getString("aw_pay_fail") : memo;
            ToastUtil.toast(msg);
            PayResultChecker.tellFail(payData, msg);
        }
        // Runs after the toast and the report on every branch.
        if (callback != null) {
            callback.run();
        }
    }
}
