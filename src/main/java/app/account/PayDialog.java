/*
 * Shows a payment dialog for one order, lets the user pick Alipay, WeChat or platform coins, and
 * passes the order to H5 or native payment. showPayment builds the dialog and registers click and
 * check listeners that all write the shared fields payAmount and couponReduce and the static
 * payType. It then looks up the views, requests the coin balance and restores the last method. The
 * listeners read those views only at click time, and restorePayTypeSelection must run after the
 * checkboxes are found. Coupon results arrive through updateCouponInfo, and payment-return
 * callbacks refresh the balance through updateCoinBalance, which also consumes the static
 * pendingCoins.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import app.alipay.AliPayLauncher;
import app.wxpay.PayCallbackHolder;
import app.net.SdkApiFacade;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class PayDialog {

    /**
     * Static coins still to be added to the balance. updateCoinBalance adds them to coinBalance
     * and resets this to 0, so each pending amount is counted once.
     */
    public static double pendingCoins;

    public static double getPayAmount(PayDialog payDialog) {
        return payDialog.payAmount;
    }

    /**
     * Writes payAmount on the given instance and returns the new value.
     */
    public static double setPayAmount(PayDialog payDialog, double i) {
        payDialog.payAmount = i;
        return payDialog.payAmount;
    }

    public static double getCouponReduce(PayDialog payDialog) {
        return payDialog.couponReduce;
    }

    /**
     * payType is static, so this changes the method for every instance and for the next
     * restorePayTypeSelection.
     */
    public static String setPayType(String alipay) {
        payType = alipay;
        return payType;
    }

    public static Button getPayButton(PayDialog payDialog) {
        return payDialog.payButton;
    }

    /**
     * 支付方式 选择框
     */
    public CheckBox alipayCheckBox, wxCheckBox, coinCheckBox;

    /**
     * 支付方式选择框父布局
     */
    public RelativeLayout wxLayout, alipayLayout, coinLayout;

    /**
     * 支付金额
     */
    public double payAmount;
    /**
     * 所选代金券的 cdkey，为空表示不使用
     */
    public String couponKey;
    /**
     * Coupon reduction in currency units, 0 when no coupon applies. Alipay and WeChat subtract it
     * from the order amount, while the coin option always uses the full amount.
     */
    public double couponReduce;
    /**
     * Whole coupon list from the last coupon callback. The coupon row stays inert until this is
     * set.
     */
    public CouponBean couponList;
    /**
     * True when coinBalance is below amount × 10. Decides between the coin confirm dialog and
     * fetching recharge options.
     */
    public boolean coinShort;
    public BaseDialog dialog;
    /**
     * Static, so the last chosen method carries over to the next dialog in the process. Empty
     * means restorePayTypeSelection defaults to WeChat.
     */
    public static String payType;
    public Button payButton;
    public TextView cannotUseCashText;
    public RelativeLayout cashCouponLayout;
    /**
     * Built on the first coupon-row click and reused after that.
     */
    public CouponDialog couponSelector;
    public TextView coinBalanceText;
    public double coinBalance;
    public TextView cashCouponNumText;
    /**
     * Assigned near the end of showPayment. Both fetchPcCoupons and couponSelector deliver results
     * through it.
     */
    public CouponDialog.OnCouponSelectListener couponCallback;

    public static CheckBox getWxCheckBox(PayDialog payDialog) {
        return payDialog.wxCheckBox;
    }

    public static CheckBox getAlipayCheckBox(PayDialog payDialog) {
        return payDialog.alipayCheckBox;
    }

    public static CheckBox getCoinCheckBox(PayDialog payDialog) {
        return payDialog.coinCheckBox;
    }

    public static RelativeLayout getCoinLayout(PayDialog payDialog) {
        return payDialog.coinLayout;
    }

    public static RelativeLayout getAlipayLayout(PayDialog payDialog) {
        return payDialog.alipayLayout;
    }

    public static RelativeLayout getWxLayout(PayDialog payDialog) {
        return payDialog.wxLayout;
    }

    public static TextView getCannotUseCashText(PayDialog payDialog) {
        return payDialog.cannotUseCashText;
    }

    public static RelativeLayout getCashCouponLayout(PayDialog payDialog) {
        return payDialog.cashCouponLayout;
    }

    /**
     * Shows the payment dialog for one order. It logs a show event, closes any open dialog, builds
     * the views with their listeners, requests the coin balance and restores the last payment
     * method. isH5 picks the H5 or the native variant of each method.
     */
    public void showPayment(PayData data, boolean isH5) {
        // Logs a show event with goods name, id and amount before any UI is built.
        EventData.EventsBean eventData = new EventData.EventsBean();
        eventData.event = "app_pay_window_show";
        Map<String, Object> map = eventData.properties;
        map.put("goods_name", data.goodsName);
        map.put("goods", data.goodsId);
        map.put("amount", data.getAmountDouble());
        MMKVUtils.saveEventData(eventData);
        Activity activity = AwSDK.mActivity;
        // The configured method list; only entries in it make their rows visible further down.
        List<String> payTypes = Constants.PAY_TYPE_LIST;

        //先关闭已显示的支付弹窗
        dismissDialog();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Portrait width is 80% of the screen width in dp. For example, a screen that is 360 dp
        // wide gives 288 dp. Landscape uses a fixed 380 dp and its own layout.
        int width = (int) BigDecimalUtil.mul(DensityUtil.px2dip(outMetrics.widthPixels), 0.8);
        String mainLayout = "aw_dialog_pay";
        if (Constants.IS_LANDSCAPE) {
            width = 380;
            mainLayout = "aw_dialog_pay_landscape";
        }
        dialog = new BaseDialog.Builder(activity, mainLayout, PayDialog.this.getClass().getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), (view) -> {
                    // Closing counts as a cancel: the pay listener, if set, gets the order number,
                    // and then the dialog is dismissed.
                    MMKVUtils.saveEventData("app_pay_window_close");
                    PayListener payListener = AwSDK.mPayListener;
                    if (payListener != null) {
                        payListener.onCancel(data.orderNum);
                    }
                    dismissDialog();
                })
                //选择优惠券
                .addViewOnclick(ResourceUtil.getId(activity, "rl_cash_coupon"), (view) -> {
                    // couponList stays null until a coupon list has been delivered to
                    // couponCallback. Until then the coupon row only shows a toast.
                    if (couponList == null) {
                        ToastUtil.toast("您当前没有可用代金劵哦");
                        return;
                    }
                    // Created once and reused. couponCallback is read here at click time, after
                    // showPayment has assigned it.
                    if (couponSelector == null) {
                        couponSelector = new CouponDialog();
                        couponSelector.setListener(couponCallback);
                    }
                    couponSelector.showDialog(activity);
                    couponSelector.setCoupons(couponList);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "rl_alipay"), (view) -> {
                    // The amount shown is the order amount minus couponReduce. For example, 30
                    // with a 5 coupon gives 25.0, so the button reads the "aw_gopay" text followed
                    // by 25.0.
                    payAmount = BigDecimalUtil.subDouble(data.getAmountDouble(), couponReduce);
                    payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                    alipayCheckBox.setSelected(true);
                    alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                    wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                    coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                    // The stored type follows the mode: the H5 variant when isH5, the native one
                    // otherwise.
                    if (isH5) {
                        payType = "PAY_H5_ALIPAY";
                    } else {
                        payType = "PAY_ALIPAY";
                    }
                    wxCheckBox.setSelected(false);
                    coinCheckBox.setSelected(false);
                    // Coupons apply to Alipay, so the coupon row comes back and the no-coupon
                    // notice is hidden.
                    cannotUseCashText.setVisibility(View.GONE);
                    cashCouponLayout.setVisibility(View.VISIBLE);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "rl_wx"), (view -> {
                    payAmount = BigDecimalUtil.subDouble(data.getAmountDouble(), couponReduce);
                    payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                    wxCheckBox.setSelected(true);
                    wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                    alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                    coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                    if (isH5) {
                        payType = "PAY_H5_WEIXIN";
                    } else {
                        payType = "PAY_WEIXIN";
                    }
                    alipayCheckBox.setSelected(false);
                    coinCheckBox.setSelected(false);
                    cannotUseCashText.setVisibility(View.GONE);
                    cashCouponLayout.setVisibility(View.VISIBLE);
                }))
                .addViewOnclick(ResourceUtil.getId(activity, "rl_awcoin"), (view -> {
                    // The coin option ignores couponReduce and shows the full amount. The coupon
                    // row is hidden and the "cannot use coupon" notice is shown.
                    payAmount = data.getAmountDouble();
                    payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                    wxCheckBox.setSelected(false);
                    alipayCheckBox.setSelected(false);
                    coinCheckBox.setSelected(true);
                    coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                    alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                    wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                    cannotUseCashText.setVisibility(View.VISIBLE);
                    cashCouponLayout.setVisibility(View.GONE);
                    payType = "PAY_PC";
                    cannotUseCashText.setVisibility(View.VISIBLE);
                    cashCouponLayout.setVisibility(View.GONE);

                }))
                .addViewOnclick(ResourceUtil.getId(activity, "bt_gopay"), (view -> {

                    // No method stored yet; the user must pick one before anything is sent.
                    if (Kits.Empty.check(payType)) {
                        ToastUtil.toast("请选择充值方式");
                        return;
                    }

                    switch (payType) {
                        case "PAY_ALIPAY":
                        case "PAY_H5_ALIPAY":
                            //支付宝支付
                            boolean isAliPayInstalled = Kits.Package.isAliPayInstalled();
                            String type;
                            // The type follows isH5, not the stored payType, so a value stored in
                            // the other mode is mapped to this mode's variant.
                            if (!isH5) {
                                type = "PAY_ALIPAY";
                            } else {
                                type = "PAY_H5_ALIPAY";
                            }
                            startPay(data, isAliPayInstalled, type, isH5);
                            break;
                        case "PAY_WEIXIN":
                        case "PAY_H5_WEIXIN":
                            //微信支付
                            boolean isWxInstalled = Kits.Package.isWXInstalled();
                            // Same mapping as for Alipay: isH5 decides the variant, not the stored
                            // payType.
                            String type2 = "PAY_H5_WEIXIN";
                            if (!isH5) {
                                type2 = "PAY_WEIXIN";
                            }
                            startPay(data, isWxInstalled, type2, isH5);
                            break;
                        case "PAY_PC":
                            // coinShort is true when the balance is below amount × 10 (see
                            // updateCoinBalance). The confirm dialog opens only when coinShort is
                            // false. Otherwise the recharge options are fetched.
                            if (!coinShort) {
                                new CoinPayDialog().showCoinPayConfirm(data);
                            } else {
                                ToastUtil.toast("平台币余额不足，请先充值");
                                // The argument true is passed on to the recharge-option request.
                                SdkApiFacade.fetchPcRechargeGears(true);
                            }
                            break;
                        default:
                            // Reached for a non-empty payType outside the five known values.
                            ToastUtil.toast("请选择支付方式");
                            break;
                    }

                })).addViewCheckBoxChange(ResourceUtil.getId(activity, "rb_alipay"),
                        (compoundButton, b) -> {
                            payAmount = BigDecimalUtil.subDouble(data.getAmountDouble(), couponReduce);
                            payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                            alipayCheckBox.setSelected(true);
                            alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                            wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                            coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                            if (isH5) {
                                payType = "PAY_H5_ALIPAY";
                            } else {
                                payType = "PAY_ALIPAY";
                            }
                            wxCheckBox.setSelected(false);
                            coinCheckBox.setSelected(false);
                            cannotUseCashText.setVisibility(View.GONE);
                            cashCouponLayout.setVisibility(View.VISIBLE);
                        }).addViewCheckBoxChange(ResourceUtil.getId(activity, "rb_wx"),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        payAmount = BigDecimalUtil.subDouble(data.getAmountDouble(), couponReduce);
                        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                        wxCheckBox.setSelected(true);
                        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        if (isH5) {
                            payType = "PAY_H5_WEIXIN";
                        } else {
                            payType = "PAY_WEIXIN";
                        }
                        alipayCheckBox.setSelected(false);
                        coinCheckBox.setSelected(false);
                        cannotUseCashText.setVisibility(View.GONE);
                        cashCouponLayout.setVisibility(View.VISIBLE);
                    }
                }).addViewCheckBoxChange(ResourceUtil.getId(activity, "rb_awcoin"),
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                payAmount = data.getAmountDouble();
                                payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                                wxCheckBox.setSelected(false);
                                alipayCheckBox.setSelected(false);
                                coinCheckBox.setSelected(true);
                                coinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                                alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                                wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                                cannotUseCashText.setVisibility(View.VISIBLE);
                                cashCouponLayout.setVisibility(View.GONE);
                                payType = "PAY_PC";
                                cannotUseCashText.setVisibility(View.VISIBLE);
                                cashCouponLayout.setVisibility(View.GONE);
                            }
                        }).build();
        // The dialog is shown before the views below are looked up, so the listeners rely only on
        // fields filled in by the time of a click.
        dialog.show();

        // Balance is requested right after showing; setCoinBalance tolerates coinBalanceText still
        // being null.
        fetchCoinBalance(data);
        // Consumes the back key, so the dialog can only be left through the close button or by
        // paying.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        /**********************判断参数显示不同的button start**********************/

        wxLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_wx"));
        alipayLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_alipay"));
        coinLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_awcoin"));

        // An Alipay entry shows the Alipay row. Any other entry shows the WeChat row if it is a
        // WeChat type, and the coin row whenever RechargeDialog.payState is 1. So the coin row
        // needs at least one non-Alipay entry in the list, as well as payState 1.
        for (String str : payTypes) {

            if (str.equals("PAY_ALIPAY") || str.equals("PAY_H5_ALIPAY")) {
                //支付宝支付
                alipayLayout.setVisibility(View.VISIBLE);
            } else {
                if (str.equals("PAY_WEIXIN") || str.equals("PAY_H5_WEIXIN")) {
                    //微信支付
                    wxLayout.setVisibility(View.VISIBLE);
                }
                if (RechargeDialog.payState == 1) {
                    coinLayout.setVisibility(View.VISIBLE);
                }
            }

        }
        /**********************判断参数显示不同的button end**********************/

        alipayCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "rb_alipay"));
        wxCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "rb_wx"));
        coinCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "rb_awcoin"));
        cannotUseCashText = dialog.findViewById(ResourceUtil.getId(activity, "can_not_use_cash"));
        cashCouponLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_cash_coupon"));
        coinBalanceText = dialog.findViewById(ResourceUtil.getId(activity, "aw_coin_balance"));
        cashCouponNumText = dialog.findViewById(ResourceUtil.getId(activity, "cash_coupon_num"));
        payButton = dialog.findViewById(ResourceUtil.getId(activity, "bt_gopay"));
        // Starts at the full amount; a coupon result later lowers it through updateCouponInfo.
        payAmount = data.getAmountDouble();
        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        RelativeLayout payTipLayout = dialog.findViewById(ResourceUtil.getId(activity, "pay_tip"));
        // Must run after the checkboxes above are assigned, since it checks one of them.
        restorePayTypeSelection(isH5);
        // Each of the three return callbacks refreshes the balance with this order's data through
        // updateCoinBalance.
        PayCallbackHolder.setCallback(() -> onPayReturned(data));
        AliPayLauncher.setCallback(() -> onPayFinished(data));
        //平台币充值成功回调
        PayResultChecker.setCallback(() -> onCoinRechargeSuccess(data));

        // Set after build(); the coupon-row click reads it at click time, so the order is safe for
        // that path.
        couponCallback = (coupon, totalInfo, noCouponText) -> updateCouponInfo(activity, data, coupon, totalInfo, noCouponText);

        // Coupons are fetched and the pay tip shown only in direct-pay mode. Otherwise couponList
        // stays null and the coupon row only toasts.
        if (RechargeDialog.directPay) {
            SdkApiFacade.fetchPcCoupons(data.amount, couponCallback);
            payTipLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * All three return paths do the same thing: fold pendingCoins into the balance and re-derive
     * coinShort.
     */
    private void onPayReturned(PayData payData) {
        updateCoinBalance(payData);
    }

    private void onPayFinished(PayData payData) {
        updateCoinBalance(payData);
    }

    private void onCoinRechargeSuccess(PayData payData) {
        LogTool.d("平台币充值成功收到回调");
        updateCoinBalance(payData);
    }

    /**
     * Handles three cases: a chosen coupon, a list with none chosen, or no coupons. Each ends by
     * recomputing payAmount from the order amount and couponReduce.
     */
    private void updateCouponInfo(Activity activity, PayData data, CouponBean.DataBean coupon, CouponBean totalInfo, String noCouponText) {
        if (coupon != null) {
            // Shows the reduction, for example "-￥5 >", and stores the key. parseDouble throws
            // NumberFormatException if reduce is not numeric.
            String str = String.format("-￥%s >", coupon.reduce);
            cashCouponNumText.setText(str);
            cashCouponNumText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_f0534a")));
            couponKey = coupon.cdkey;
            couponReduce = Double.parseDouble(coupon.reduce);
            // Marks the chosen entry so the list shows it as selected.
            coupon.isSelect = 1;
            if (totalInfo != null) {
                couponList = totalInfo;
            }
            LogTool.d("代金券key：" + coupon.cdkey);
        } else if (totalInfo != null) {
            // Shows the count, for example "3张可用 >" for three coupons. couponKey and couponReduce
            // are left as they were.
            String str = String.format("%s张可用 >", totalInfo.data.size());
            cashCouponNumText.setText(str);
            cashCouponNumText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color")));
            couponList = totalInfo;
        } else {
            // An empty noCouponText leaves the row text as it was.
            if (!Kits.Empty.check(noCouponText)) {
                cashCouponNumText.setText(noCouponText);
                cashCouponNumText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));
            }
            // No coupon: the key and the reduction are cleared, so startPay attaches no coupon.
            couponKey = "";
            couponReduce = 0;
        }
        // For example, amount 30 with reduce 5 gives 25.0; with no coupon it stays 30.0.
        payAmount = BigDecimalUtil.subDouble(data.getAmountDouble(), couponReduce);
        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
    }

    /**
     * Adds pendingCoins to the balance, shows it, and re-derives coinShort against amount × 10.
     * For example, amount 6 compares against 60.
     */
    public final void updateCoinBalance(PayData payData) {
        // For example, a balance of 40 with 30 pending becomes 70. With an amount of 6 the
        // threshold is 60, so coinShort becomes false.
        coinBalance += pendingCoins;
        LogTool.d("支付弹窗，当前平台币 :" + coinBalance);
        // stripTrailingZeros plus toPlainString turns 70.0 into "70".
        String coinNum = BigDecimal.valueOf(coinBalance).stripTrailingZeros().toPlainString();
        String coinStr = String.format("（余额%s）", coinNum);

        coinBalanceText.setText(coinStr);
        pendingCoins = 0;
        coinShort = coinBalance < BigDecimalUtil.mul(payData.getAmountDouble(), 10.0);
    }

    /**
     * Hands the order and this instance to the balance request.
     */
    public final void fetchCoinBalance(PayData payData) {
        SdkApiFacade.fetchPcBalance(payData, this);
    }

    public final void restorePayTypeSelection(boolean isH5) {
        // With no stored method, WeChat is checked and payType is set to the variant for the
        // current mode.
        if (Kits.Empty.check(payType)) {
            wxCheckBox.setChecked(true);
            if (isH5) {
                payType = "PAY_H5_WEIXIN";
            } else {
                payType = "PAY_WEIXIN";
            }
            return;
        }

        // A stored type is not remapped here to the current mode; the pay button handler maps it
        // when paying. An unknown value leaves every box unchecked.
        switch (payType) {
            case "PAY_ALIPAY":
            case "PAY_H5_ALIPAY":
                //支付宝支付
                alipayCheckBox.setChecked(true);
                break;
            case "PAY_WEIXIN":
            case "PAY_H5_WEIXIN":
                //微信支付
                wxCheckBox.setChecked(true);
                break;
            case "PAY_PC":
                // The coin choice also needs the coupon row hidden and the notice shown, as the
                // coin listeners do.
                coinCheckBox.setChecked(true);
                cannotUseCashText.setVisibility(View.VISIBLE);
                cashCouponLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * The steps run in a fixed order: app check, fast-click guard, dismiss, log, attach the
     * coupon, then dispatch. A rejected click returns before the dialog closes.
     */
    public void startPay(PayData data, boolean isPayInstalled, String type, boolean isH5) {
        if (!isPayInstalled) {
            return;
        }

        if (ClickUtils.isFastClick()) {
            //重复点击不处理
            return;
        }
        //点击支付按钮时  关闭此dialog
        dismissDialog();

        EventData.EventsBean eventData = new EventData.EventsBean();
        eventData.event = "app_pay_start";
        Map<String, Object> map = eventData.properties;
        map.put("goods_name", data.goodsName);
        map.put("goods", data.goodsId);
        map.put("amount", data.getAmountDouble());
        // pay_type is recorded only for WeChat and Alipay types.
        if (type.equals("PAY_H5_WEIXIN") || type.equals("PAY_WEIXIN")) {
            map.put("pay_type", "微信");
        } else if (type.equals("PAY_ALIPAY") || type.equals("PAY_H5_ALIPAY")) {
            map.put("pay_type", "支付宝");
        }
        MMKVUtils.saveEventData(eventData);

        // The coupon is attached whenever a key exists. amount is rewritten only for a positive
        // reduction, and it is floored at 0. For example, 30 - 5 gives "25.0" and 3 - 5 gives
        // "0.0", while original_amount keeps the old string.
        if (!Kits.Empty.check(couponKey)) {
            PayData.Coupon coupon = new PayData.Coupon();
            coupon.cdkey = couponKey;
            data.setCoupon(coupon);
            if (couponReduce > 0) {
                data.original_amount = data.amount;
                data.amount = String.valueOf(data.getAmountDouble() - couponReduce < 0 ? 0.0 : BigDecimalUtil.subDouble(data.getAmountDouble(), couponReduce));
            }
        }

        // H5 needs both isH5 and a non-empty H5_PAY_URL. Otherwise the native call runs even when
        // isH5 is true.
        if (isH5 && !Kits.Empty.check(Constants.H5_PAY_URL)) {
            //H5支付
            data.setPayType(type);
            LogTool.d("paydata :" + FastJsonUtils.toJson(data));
            // The order, now carrying its type, is stored before the H5 page opens.
            MMKVUtils.saveH5PayIndent(data);
            LogTool.d("weburl :" + Constants.H5_PAY_URL);
            new H5PayHandler().openPayPage(data, Constants.H5_PAY_URL);
        } else {
            //原生支付
            SdkApiFacade.pay(type, data);
        }


    }

    public final void dismissDialog() {
        // dialog is null until the first showPayment, so calling this earlier is a no-op.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the balance and coinShort as given, without recomputing coinShort.
     * BigDecimal.valueOf(100).stripTrailingZeros() is 1E+2, and toPlainString turns it back into
     * "100".
     */
    public void setCoinBalance(int coinBalance, boolean coinShort) {
        // The int is widened to long for BigDecimal.valueOf, so no fraction appears in the text.
        this.coinShort = coinShort;
        String balance = BigDecimal.valueOf(coinBalance).stripTrailingZeros().toPlainString();
        String coinStr = String.format("（余额%s）", balance);
        // Replaces the balance outright. pendingCoins is added only later, in updateCoinBalance.
        this.coinBalance = coinBalance;
        // The balance request is sent before showPayment looks up this view, so the view may still be
        // null when this runs.
        if (coinBalanceText != null) {
            coinBalanceText.setVisibility(View.VISIBLE);
            coinBalanceText.setText(coinStr);
        }
    }
}
