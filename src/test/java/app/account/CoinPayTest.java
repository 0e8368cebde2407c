/*
 * Covers platform-coin pay and recharge through PayBase helpers after certify(). The recharge
 * dialog is checked for a missing amount and a free amount under the minimum, then a first level
 * is recharged over WeChat and marked paid, giving a balance of 60. A coin pay for "60" is then
 * refused and opens the recharge again, where a free amount of 82 with its one coupon is sent on.
 * PayCallbackHolder.pendingPayData is the point where each request reaches WeChat.
 */
package app.account;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.beldano.sdk.AwSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.net.SdkApiFacade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** Platform coins: recharge checks, too few coins opens the recharge, a coupon's reduction taken off exactly. */
@RunWith(RobolectricTestRunner.class)
public class CoinPayTest extends PayBase {
    @Test
    public void coinPayWithTooFewCoinsOpensRecharge() {
        certify();
        // The first pay dialog is only closed here; fetchPcRechargeGears(true) then opens the
        // recharge list.
        click(pay("6", "C1"), "iv_close");
        SdkApiFacade.fetchPcRechargeGears(true);
        Dialog r = waitForDialog("recharge_level");
        click(r, "tv_register");
        toast("请选择充值金额");
        RecyclerView levels = view(r, "recharge_level");
        // The list has seven rows, and the seventh (index 6) holds the et_level field used for a
        // free amount.
        idleUntil("levels", () -> levels.getChildCount() == 7);
        EditText free = levels.getChildAt(6).findViewById(com.beldano.sdk.util.ResourceUtil.getId(main, "et_level"));
        free.setText("5");
        // A free amount of 5 changes the button to the minimum-purchase text, and tapping it gives
        // the 10-coin minimum toast.
        assertEquals("10个起购", text(r, "tv_register"));
        click(r, "tv_register");
        toast("平台币需10个起充");
        levels.getChildAt(0).performClick();
        // Picking the first level makes one coupon available, as shown by "1张可用 >".
        idleUntil("coupon for 60 coins", () -> text(r, "tv_send").equals("1张可用 >"));
        advance(600);
        click(r, "tv_register");
        idleUntil("sent to WeChat", () -> app.wxpay.PayCallbackHolder.pendingPayData != null);
        // Marking the WeChat order paid on the server is what gives the 60 balance seen on the
        // next pay dialog.
        stubserver.TestPayments.markPaid(s, app.wxpay.PayCallbackHolder.pendingPayData.orderNum);
        Dialog d = pay("60", "C2");
        idleUntil("balance", () -> text(d, "aw_coin_balance").contains("余额60"));
        go(d, "rl_awcoin");
        toast("平台币余额不足，请先充值");
        Dialog r2 = waitForDialog("recharge_level");
        RecyclerView l2 = view(r2, "recharge_level");
        idleUntil("levels", () -> l2.getChildCount() == 7);
        ((EditText) l2.getChildAt(6).findViewById(com.beldano.sdk.util.ResourceUtil.getId(main, "et_level"))).setText("82");
        idleUntil("coupon for 82 coins", () -> text(r2, "tv_send").equals("1张可用 >"));
        click(r2, "et_verify");
        RecyclerView coupons = view(waitForDialog("no_use_crash"), "recyclerView");
        idleUntil("coupon row", () -> coupons.getChildCount() == 1);
        coupons.getChildAt(0).performClick();
        Object first = app.wxpay.PayCallbackHolder.pendingPayData;
        advance(600);
        click(r2, "tv_register");
        idleUntil("sent to WeChat", () -> app.wxpay.PayCallbackHolder.pendingPayData != first);
        // The WeChat amount for 82 coins with the coupon applied is "7.2".
        assertEquals("7.2", app.wxpay.PayCallbackHolder.pendingPayData.amount);
    }
}
