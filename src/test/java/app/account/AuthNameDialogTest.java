/*
 * Blocks an Alipay pay with a 407 for a new user and drives the real-name form through its
 * rejections. It then verifies an adult identity and checks that the game is told, the server
 * stores the id card and the paused pay creates its order. An installed Alipay package is faked
 * first so the Alipay row is offered. The update settings are changed just before the valid
 * submit, so an update dialog is expected at the end.
 */
package app.account;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static app.reward.AuthManagerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** A pay blocked with 407 → the real-name form's checks → a verified adult → the game told, the pay resumed. */
@RunWith(RobolectricTestRunner.class)
public class AuthNameDialogTest {

    @Test
    public void payBlockedFor407ResumesAfterAdultIsVerified() {
        StubServer server = server();
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // The Alipay package name is registered with the shadow PackageManager so the app sees
        // Alipay as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        MainActivity main = newUser();
        String account = com.beldano.sdk.util.MMKVUtils.getUserInfo().account;
        advance(2000);
        main.Pay("6", "宝石", "g1", "game-order-1");
        Dialog pay = waitForDialog("bt_gopay");
        click(pay, "rl_alipay");
        advance(2000);
        click(pay, "bt_gopay");
        Dialog form = waitForDialog("et_id_card");
        // The rows of wrong and cards go together by index. With an empty name and a valid card
        // the toast asks for a name; with a name and an empty card it asks for the card; with a
        // card whose last character is changed it reports a card error.
        String[][] wrong = {{"", "aw_please_input_name"}, {"张三", "aw_util_input_id_card"}, {"张三", "aw_util_id_card_error"}};
        String adult = idCard("19900101");
        // The last character is set to '1' when it was '0', and to '0' otherwise, so the third
        // card always differs from the adult one in its final position.
        String[] cards = {adult, "", adult.substring(0, 17) + (adult.charAt(17) == '0' ? '1' : '0')};
        for (int i = 0; i < 3; i++) {
            fill(form, wrong[i][0], cards[i]);
            // The main looper is run until idle so the toast posted by the submit exists before it
            // is read.
            shadowOf(main.getMainLooper()).idle();
            assertEquals(ResourceUtil.getString(wrong[i][1]), ShadowToast.getTextOfLatestToast());
        }
        // None of the three rejected submits stored an id card on the server.
        assertEquals("", server.account(account).getString("idcard"));
        UpdateDialog.checkingVersion = false;
        // These two settings are made before the valid submit; the test ends waiting for the
        // tv_update dialog.
        server.latestVersionCode = 99;
        fill(form, "张三", adult);
        idleUntil("the game told", () -> !unity("OnUserAuth").isEmpty());
        assertEquals(adult, server.account(account).getString("idcard"));
        // The resumed pay shows up as the server order game-order-1, which belongs to the same
        // account.
        idleUntil("the pay resumed", () -> server.order("game-order-1") != null);
        assertEquals(account, server.order("game-order-1").getString("account"));
        waitForDialog("tv_update");
    }

    private static void fill(Dialog form, String name, String card) {
        ((EditText) view(form, "et_name")).setText(name);
        ((EditText) view(form, "et_id_card")).setText(card);
        click(form, "tv_submit");
    }
}
