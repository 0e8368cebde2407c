/*
 * Queries the order status and turns it into at most one success, failure or cancel notice for
 * each order. In polling mode, check posts itself again every INTERVAL_MS until the order is paid
 * or times reaches MAX_TIMES, and reports nothing otherwise. In final mode a single query decides:
 * unpaid counts as cancel and a failed request counts as fail. toldOrders is shared by all
 * instances and marks orders already reported, so later checks stop early. Platform coin top-ups
 * never reach the game; a paid one stores the coin count and runs callback instead.
 */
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

import java.util.HashSet;
import java.util.Set;

import app.http.ApiError;
import app.net.SdkApiFacade;

/**
 * 支付结果查询：向服务端查询订单状态（status 非 0 为已支付），把结果交给游戏。
 * 游戏的回调格式见 MainActivity：成功 orderNum_goodsId_amount，失败再加错误信息，取消只带 orderNum。
 * 每笔订单的结果只告知游戏一次（轮询与支付客户端返回后的查询都可能得到结果）。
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

    /**
     * 结果已告知游戏的订单（SDK 订单号，H5 支付为游戏订单号）：不再告知，也不再查询
     */
    private static final Set<String> toldOrders = new HashSet<>();

    /**
     * The number of queries sent by this instance. Retries reuse the same instance, so the count
     * is kept per order.
     */
    public int times;

    public static void setCallback(Runnable runnable) {
        callback = runnable;
    }

    /**
     * @param payData    订单
     * @param finalCheck true：用户已离开支付页，只查一次，未支付算取消；false：轮询，只在确认支付时回调
     */
    public void check(final PayData payData, final boolean finalCheck) {
        // Once an order has been reported, the query is skipped entirely.
        if (toldOrders.contains(orderKey(payData))) {
            return;
        }
        // Counted before the request. The first call makes times 1, and retries are scheduled only
        // while times < 5, so at most 5 queries are sent.
        times++;
        BaseHttpListener<IndentStatusBean> listener = new BaseHttpListener<IndentStatusBean>() {
            @Override
            public void onNext(IndentStatusBean result) {
                super.onNext(result);
                if (result != null && result.data != null && result.data.status != 0) {
                    onPaid(payData);
                } else if (finalCheck) {
                    LogTool.d("订单未支付：" + payData.orderNum);
                    tellCancel(payData);
                } else if (times < MAX_TIMES) {
                    // The retry is posted on the main looper after 3000 ms and runs on this same
                    // instance, so times keeps counting.
                    MainLooper.getInstance().postDelayed(() -> check(payData, false), INTERVAL_MS);
                }
            }

            @Override
            public void onFail(ApiError error) {
                // Failed requests while polling retry silently. Only the final check reports the
                // failure to the game.
                if (finalCheck) {
                    super.onFail(error);
                    tellFail(payData, error.getMessage());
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
        // Coin orders bypass the toldOrders check, so each paid coin query shows the toast and
        // runs callback. Other orders continue only when add inserts the key for the first time.
        if (!payData.isCoin() && !toldOrders.add(orderKey(payData))) {
            return;
        }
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
     * 告知游戏支付取消（平台币充值不告知）；已告知过结果的订单不再告知
     */
    public static void tellCancel(PayData payData) {
        // add returns false when the key is already present, so this one call both checks the
        // order and marks it as reported.
        if (!payData.isCoin() && toldOrders.add(orderKey(payData))) {
            AwSDKNotifier.payCancelListener(payData.orderNum);
            AwSDKNotifier.payFinishListener();
        }
    }

    /**
     * 告知游戏支付失败（平台币充值不告知）；已告知过结果的订单不再告知
     */
    public static void tellFail(PayData payData, String msg) {
        if (!payData.isCoin() && toldOrders.add(orderKey(payData))) {
            AwSDKNotifier.payFailListener(payData.orderNum, payData.goodsId, gameAmount(payData), msg);
            AwSDKNotifier.payFinishListener();
        }
    }

    private static String orderKey(PayData payData) {
        // Uses the SDK order number when there is one, otherwise the game order number. This
        // matches the choice of query made in check.
        return Kits.Empty.check(payData.getSdkOrderNum()) ? payData.orderNum : payData.getSdkOrderNum();
    }

    /**
     * 游戏下单时的金额：用了代金券时 amount 已被改小，原价在 original_amount
     */
    public static String gameAmount(PayData payData) {
        // For example, amount "8" with original_amount "10" gives "10". An empty original_amount
        // gives amount.
        return Kits.Empty.check(payData.original_amount) ? payData.amount : payData.original_amount;
    }
}
