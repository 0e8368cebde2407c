/*
 * Carries one WeChat Pay order from launch to result. handle registers an IWXAPI for the order's
 * app id, checks that WeChat is installed, builds a PayReq from the order response, and stores
 * payData as pending before sending. onResp takes and clears the pending order: success hands it
 * to PayResultChecker.check, while cancel and failure notify PayResultChecker. Each outcome that
 * has a pending order runs the callback.
 */
package app.wxpay;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.account.PayResultChecker;

/**
 * 微信支付：用下单接口返回的参数调起微信，结果由 WXPayEntryActivity 交回 onResp，再向服务端确认订单。
 */
public class PayCallbackHolder {

    /**
     * 支付流程结束后的回调（支付弹窗刷新余额）
     */
    public static Runnable callback;

    /**
     * 等待微信返回结果的订单
     */
    public static PayData pendingPayData;

    /**
     * 本次支付注册的微信 AppId（WXPayEntryActivity 用它处理返回）
     */
    public static String appId;

    public static void setCallback(Runnable runnable) {
        callback = runnable;
    }

    public static void handle(PayResultBean.DataBean data, PayData payData) {
        Activity activity = AwSDK.mActivity;
        // The order's own appid wins; when it is empty, the configured id is used. WXEntryActivity
        // reads this value when Constants.WX_APP_ID is empty.
        appId = Kits.Empty.check(data.appid) ? Constants.WX_APP_ID : data.appid;
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            ToastUtil.toast(ResourceUtil.getString("aw_wechat_not_install"));
            onFail(payData, ResourceUtil.getString("aw_wechat_not_install"));
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = data.partnerid;
        req.prepayId = data.prepayid;
        req.nonceStr = data.noncestr;
        req.timeStamp = data.timestamp;
        req.packageValue = data.packageValue;
        req.sign = data.sign;
        // Set before sending so a result has an order to match; cleared if the send fails so a
        // later response is not matched to it.
        pendingPayData = payData;
        if (!api.sendReq(req)) {
            pendingPayData = null;
            onFail(payData, ResourceUtil.getString("aw_pay_fail"));
        }
    }

    /**
     * 微信返回的支付结果：成功时以服务端订单状态为准
     */
    public static void onResp(BaseResp resp) {
        // Read and cleared first, so a duplicate response, or one with no order pending, finds
        // null and does nothing, not even the callback.
        PayData payData = pendingPayData;
        pendingPayData = null;
        LogTool.d("微信支付返回：" + resp.errCode + " " + resp.errStr);
        if (payData == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // WeChat's OK is not final; PayResultChecker.check settles the order with the server.
            new PayResultChecker().check(payData, true);
            runCallback();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtil.toast(ResourceUtil.getString("aw_pay_cancel"));
            PayResultChecker.tellCancel(payData);
            runCallback();
        } else {
            // Any other code fails with WeChat's errStr, or with the generic pay-fail text when
            // that is empty.
            onFail(payData, Kits.Empty.check(resp.errStr) ? ResourceUtil.getString("aw_pay_fail") : resp.errStr);
        }
    }

    private static void onFail(PayData payData, String msg) {
        PayResultChecker.tellFail(payData, msg);
        runCallback();
    }

    private static void runCallback() {
        if (callback != null) {
            callback.run();
        }
    }
}
