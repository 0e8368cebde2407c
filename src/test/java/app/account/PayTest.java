package app.account;

import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.AuthNameBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.net.SdkApiFacade;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** J10: MainActivity.Pay → pay config → PayDialog → order on the server → result to the game. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    StubServer s;
    MainActivity main;
    String account;

    @Before
    public void setUp() {
        s = server();
        for (String p : new String[]{"com.eg.android.AlipayGphone", "com.tencent.mm"}) {
            PackageInfo i = new PackageInfo();
            i.packageName = p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(i);
        }
        main = startMain();
        main.Login();
        loginVisitor(main);
        account = MainActivity.dataBean.account;
    }

    void certify() {
        if (!s.account(account).getString("idcard").isEmpty()) return;
        boolean[] done = {false};
        SdkApiFacade.certifyRealName(main, "张三", idCard("11010119900307002"), new BaseHttpListener<AuthNameBean>() {
            @Override
            public void onNext(AuthNameBean b) {
                super.onNext(b);
                done[0] = true;
            }
        });
        idleUntil("certified", () -> done[0]);
    }

    static String idCard(String b) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (b.charAt(i) - '0') * w[i];
        return b + "10X98765432".charAt(sum % 11);
    }

    Dialog pay(String amount, String goodsId, String order) {
        advance(1500);
        main.Pay(amount, "钻石", goodsId, order);
        return waitForDialog("rl_awcoin");
    }

    @Test
    public void alipayOrderIsCancelledThenPaidReachesGame() {
        certify();
        Dialog d = pay("6", "g7", "A1");
        assertEquals(android.view.View.VISIBLE, view(d, "rl_alipay").getVisibility());
        idleUntil("balance", () -> text(d, "aw_coin_balance").contains("余额0"));
        click(d, "rl_alipay");
        advance(600);
        click(d, "bt_gopay");
        idleUntil("cancel", () -> unity("OnPayCancel").contains("A1"));
        assertEquals("alipay", s.order("A1").getString("channel"));
        assertEquals(0, s.order("A1").getIntValue("status"));
        s.markPaid("A1");
        idleUntil("paid", () -> { advance(3000); return unity("OnPaySuccess").contains("A1_g7_6"); });
    }
}
