/*
 * Shows a confirmation dialog for paying in platform coins and starts the payment on confirm.
 * showCoinPayConfirm logs a display event, shows the amount in yuan and in coins, and blocks the
 * back key, so only the close icon or the pay button leave the dialog. startPay logs a start event
 * and hands the pay type and order to SdkApiFacade.pay.
 */
package app.account;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.net.SdkApiFacade;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 平台币支付
 */
public class CoinPayDialog {
    public BaseDialog dialog;

    /**
     * 平台币-支付确认显示
     */
    public void showCoinPayConfirm(PayData payData) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_coin_pay_confirm_show";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        properties.put("amount", payData.getAmountDouble());
        MMKVUtils.saveEventData(eventsBean);

        final Activity activity = AwSDK.mActivity;
        dismissDialog();
        // The dialog is 340 dp wide in landscape and 320 dp in portrait.
        int dialogWidth = Constants.IS_LANDSCAPE ? 340 : 320;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_coin_pay", getClass().getName())
                .widthDp(dialogWidth)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClicked)
                .addViewOnclick(ResourceUtil.getId(activity, "bt_gopay"), v -> onGoPayClicked(payData, v))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        TextView tvCashNum = dialog.findViewById(ResourceUtil.getId(activity, "tv_cash_num"));
        Button btGoPay = dialog.findViewById(ResourceUtil.getId(activity, "bt_gopay"));
        tvCashNum.setText("￥" + payData.amount);
        // Coins are ten times the amount string, which is parsed as a double. For example, "6.5"
        // gives 65.0, shown as 65. stripTrailingZeros turns 100 into 1E+2, which toPlainString
        // prints as 100. A non-numeric amount throws here, after the dialog is already shown.
        double coinNumber = Double.parseDouble(payData.amount) * 10;
        BigDecimal realCoinNumber = BigDecimal.valueOf(coinNumber).stripTrailingZeros();
        btGoPay.setText(String.format("确认支付（%si币）", realCoinNumber.toPlainString()));
    }

    private void onCloseClicked(View v) {
        dismissDialog();
    }

    private void onGoPayClicked(PayData payData, View v) {
        startPay(payData, true, "PAY_PC");
    }

    /**
     * A false canStart or a fast repeat click returns before dismissing, leaving the dialog open.
     * The logged pay_type is fixed, whatever payType is passed.
     */
    public void startPay(PayData payData, boolean canStart, String payType) {
        if (!canStart) return;
        if (ClickUtils.isFastClick()) return;
        dismissDialog();

        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_pay_start";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        properties.put("amount", payData.getAmountDouble());
        properties.put("pay_type", "平台币");
        MMKVUtils.saveEventData(eventsBean);

        SdkApiFacade.pay(payType, payData);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
