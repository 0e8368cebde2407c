/*
 * Exercises Alipay pay through PayBase, which supplies pay, go, query, pastPoll and the server
 * field s. It starts with a real-name check, so the first pay attempt is refused with 407 until
 * the form is submitted, after which the unpaid PayTask ends as a cancel. Marking the order paid
 * later must not reach the game again, and query reports each order's state.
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

/** Alipay: real name first (407), PayTask unpaid → OnPayCancel, told once: paid on the server later stops the poll; order queries. */
@RunWith(RobolectricTestRunner.class)
public class AliPayTest extends PayBase {
    @Test
    public void alipayNeedsRealNameThenEndsUnpaidAndIsToldOnce() {
        boolean[] checked = {false};
        // The indent check is asked for before any real name is given, and the real-name form
        // (et_id_card) is awaited after it.
        AwSDK.getInstance().indentCheck("6", () -> checked[0] = true);
        waitForDialog("et_id_card");
        Dialog d = pay("6", "A1");
        // Only the Alipay row is shown and the platform-coin row is hidden, while the balance text
        // shows 0.
        assertEquals(View.VISIBLE, view(d, "rl_alipay").getVisibility());
        assertEquals(View.GONE, view(d, "rl_awcoin").getVisibility());
        idleUntil("balance", () -> text(d, "aw_coin_balance").contains("余额0"));
        go(d, "rl_alipay");
        // The 407 reply is passed to the game as exactly one OnPayFail before the form is awaited
        // again.
        idleUntil("407 to the game", () -> unity("OnPayFail").size() == 1);
        Dialog auth = waitForDialog("et_id_card");
        ((EditText) view(auth, "et_name")).setText("张三");
        ((EditText) view(auth, "et_id_card")).setText(idCard());
        click(auth, "tv_submit");
        idleUntil("cancel", () -> unity("OnPayCancel").contains("A1") && unity("OnPayFinish").size() > 0);
        assertEquals("alipay", s.order("A1").getString("channel"));
        // query gives [2] for the unpaid A1 and [0] for an order the server does not know.
        assertEquals(Arrays.asList(2), query("A1"));
        assertEquals(Arrays.asList(0), query("nope"));
        stubserver.TestPayments.markPaid(s, "A1");
        // After A1 is marked paid and the poll time has passed, the game still holds only the one
        // A1 cancel and no success, while query now gives [1].
        pastPoll();
        assertEquals(Arrays.asList("A1"), unity("OnPayCancel"));
        assertEquals(Arrays.asList(), unity("OnPaySuccess"));
        assertEquals(Arrays.asList(1), query("A1"));
        // With the real name now on record, the second indent check calls its callback.
        AwSDK.getInstance().indentCheck("6", () -> checked[0] = true);
        idleUntil("indent check", () -> checked[0]);
    }
}
