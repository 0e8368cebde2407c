package app.account;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.http.ApiError;
import app.net.SdkApiFacade;

/**
 * 支付结果查询：向服务端查询订单状态（status 非 0 为已支付），把结果交给游戏。
 * 游戏的回调格式见 MainActivity：成功 orderNum_goodsId_amount，失败再加错误信息，取消只带 orderNum。
 */
public class PayResultChecker {

    /**
     * 未确认时的最多查询次数和间隔（轮询模式）
     */
    public static final int MAX_TIMES = 5;
    public static final long INTERVAL_MS = 3000L;

    /**
     * 平台币充值成功后的回调（支付弹窗刷新余额）
     */
    public static Runnable callback;

    public int times;

    public static void setCallback(Runnable runnable) {
        callback = runnable;
    }

    /**
     * @param payData    订单
     * @param finalCheck true：用户已离开支付页，只查一次，未支付算取消；false：轮询，只在确认支付时回调
     */
    public void check(final PayData payData, final boolean finalCheck) {
        times++;
        BaseHttpListener<IndentStatusBean> listener = new BaseHttpListener<IndentStatusBean>() {
            @Override
            public void onNext(IndentStatusBean result) {
                super.onNext(result);
                if (result != null && result.data != null && result.data.status != 0) {
                    onPaid(payData);
                } else if (finalCheck) {
                    LogTool.d("订单未支付：" + payData.orderNum);
                    if (!payData.isCoin()) {
                        AwSDKNotifier.payCancelListener(payData.orderNum);
                        AwSDKNotifier.payFinishListener();
                    }
                } else if (times < MAX_TIMES) {
                    MainLooper.getInstance().postDelayed(() -> check(payData, false), INTERVAL_MS);
                }
            }

            @Override
            public void onFail(ApiError error) {
                if (finalCheck) {
                    super.onFail(error);
                    if (!payData.isCoin()) {
                        AwSDKNotifier.payFailListener(payData.orderNum, payData.goodsId, gameAmount(payData), error.getMessage());
                        AwSDKNotifier.payFinishListener();
                    }
                } else if (times < MAX_TIMES) {
                    MainLooper.getInstance().postDelayed(() -> check(payData, false), INTERVAL_MS);
                }
            }
        };
        // 有 SDK 订单号时按它查询，H5 支付只有游戏订单号
        if (!Kits.Empty.check(payData.getSdkOrderNum())) {
            SdkApiFacade.queryOrderByNo(payData.getSdkOrderNum(), listener);
        } else {
            SdkApiFacade.queryOrderByOutTradeNo(payData.orderNum, listener);
        }
    }

    public void onPaid(PayData payData) {
        ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
        if (payData.isCoin()) {
            // 平台币：10 个等于 1 元，按未打折的金额计
            PayDialog.pendingCoins = Double.parseDouble(gameAmount(payData)) * 10;
            if (callback != null) {
                callback.run();
            }
            return;
        }
        AwSDKNotifier.payFinishListener();
        AwSDKNotifier.paySuccessListener(payData.orderNum, payData.goodsId, gameAmount(payData));
    }

    /**
     * 游戏下单时的金额：用了代金券时 amount 已被改小，原价在 original_amount
     */
    public static String gameAmount(PayData payData) {
        return Kits.Empty.check(payData.original_amount) ? payData.amount : payData.original_amount;
    }
}
