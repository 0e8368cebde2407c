/*
 * Pays a 30 order, W1, through WeChat with a coupon. After real-name certification the pay dialog
 * lists two coupons, and the second lowers the price to 25. The server order records 25, the
 * original 30 and channel wechat. The pay request goes to the WeChat package. Once the server
 * marks the order paid, WXPayEntryActivity's onResp leads to exactly one OnPaySuccess and one
 * OnPayFinish, even after the result poll has run out.
 */
package app.account;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.aw.sdk.wxapi.WXPayEntryActivity;
import com.beldano.sdk.AwSDK;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.net.SdkApiFacade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** WeChat with a coupon: the amount is lowered on the server order; the request goes to WeChat, its answer to WXPayEntryActivity; a paid order is told once. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest extends PayBase {
    @Test
    public void wechatOrderWithCouponIsLoweredAndToldOnceWhenPaid() {
        certify();
        Dialog d = pay("30", "W1");
        idleUntil("coupons", () -> text(d, "cash_coupon_num").equals("2张可用 >"));
        click(d, "rl_cash_coupon");
        Dialog c = waitForDialog("no_use_crash");
        RecyclerView list = view(c, "recyclerView");
        idleUntil("coupon rows", () -> list.getChildCount() == 2);
        // The second coupon takes 5 off, so 30 becomes 25.
        list.getChildAt(1).performClick();
        assertTrue(text(d, "bt_gopay").endsWith("25.0"));
        go(d, "rl_wx");
        idleUntil("order", () -> s.order("W1") != null);
        assertEquals(25.0, s.order("W1").getDoubleValue("amount"), 0);
        assertEquals(30.0, s.order("W1").getDoubleValue("original_amount"), 0);
        assertEquals("wechat", s.order("W1").getString("channel"));
        idleUntil("sent to WeChat", () -> app.wxpay.PayCallbackHolder.pendingPayData != null);
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // Status 0 means the order is still unpaid when WeChat is started.
        assertEquals(0, s.order("W1").getIntValue("status"));
        stubserver.TestPayments.markPaid(s, "W1");
        // onResp gets a default PayResp; the order was marked paid on the server beforehand.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(new PayResp());
        // The success payload joins order id, product id and original amount: W1_g7_30.
        idleUntil("paid", () -> unity("OnPaySuccess").contains("W1_g7_30"));
        pastPoll();
        // After the poll, no second success or finish has been sent.
        assertEquals(1, unity("OnPaySuccess").size());
        assertEquals(1, unity("OnPayFinish").size());
    }
}
