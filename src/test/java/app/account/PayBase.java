/*
 * Shared set-up and helpers for the pay tests. Each test starts with Alipay and WeChat as the
 * server's only pay types and both apps installed with the WeChat signature. MainActivity is
 * logged in as a visitor, and that visitor's account is kept in account. Subclasses call certify()
 * when the order needs a verified user, pay() to open the pay dialog and go() to pick a channel
 * and pay. pastPoll() lets the result checker run out, and query() and toast() block until an
 * answer arrives.
 */
package app.account;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.AuthNameBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.SdkApiFacade;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** The pay tests' set-up: MainActivity after a visitor login; helpers of the pay tests. */
public abstract class PayBase {
    protected StubServer s;
    MainActivity main;
    String account;

    @Before
    public void setUp() {
        s = server();
        // Clears the server's default pay types so that only the two listed are offered.
        s.payTypes.clear();
        s.payTypes.addAll(Arrays.asList("PAY_ALIPAY", "PAY_WEIXIN"));
        for (String p : new String[]{"com.eg.android.AlipayGphone", "com.tencent.mm"}) {
            PackageInfo i = new PackageInfo();
            i.packageName = p;
            // Both packages carry the signature the WeChat OpenSDK compares against, so the
            // installed WeChat is accepted as signed.
            i.signatures = new Signature[]{new Signature(wxSignature())};
            i.applicationInfo = new android.content.pm.ApplicationInfo();
            i.applicationInfo.packageName = p;
            i.applicationInfo.metaData = new android.os.Bundle();
            i.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(i);
        }
        main = startMain();
        // Login() is called first so that the visitor login answers the game's own login call.
        main.Login();
        loginVisitor(main);
        // The visitor's account id, read after login for the tests' server lookups.
        account = MainActivity.dataBean.account;
    }

    /** The host's part: WeChat installed as signed, the signature its OpenSDK checks. */
    static String wxSignature() {
        try {
            // Reads the private static WX_APP_SIGNATURE by reflection. Any lookup failure becomes
            // an AssertionError, which fails set-up.
            java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Verifies the visitor's real name through the SDK API and blocks until the server's answer
     * reaches onNext. super.onNext keeps the listener's own handling.
     */
    void certify() {
        boolean[] done = {false};
        SdkApiFacade.certifyRealName(main, "张三", idCard(), new BaseHttpListener<AuthNameBean>() {
            @Override
            public void onNext(AuthNameBean b) {
                super.onNext(b);
                done[0] = true;
            }
        });
        idleUntil("certified", () -> done[0]);
    }

    /**
     * Appends a check character to a 17-digit base. Each digit is multiplied by its weight, the
     * products are summed, and the sum mod 11 picks a character from 10X98765432. Here the sum is
     * 156 and 156 mod 11 = 2, so the id ends in X.
     */
    static String idCard() {
        String b = "11010119900307002";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (b.charAt(i) - '0') * w[i];
        return b + "10X98765432".charAt(sum % 11);
    }

    Dialog pay(String amount, String order) {
        // Pays for product g7. The order id, g7 and the amount later form the success payload, for
        // example W1_g7_30.
        advance(1500);
        main.Pay(amount, "钻石", "g7", order);
        return waitForDialog("rl_awcoin");
    }

    void go(Dialog d, String row) {
        click(d, row);
        advance(600);
        click(d, "bt_gopay");
    }

    void toast(String msg) {
        idleUntil(msg, () -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the clock past the result poll (5 checks, 3 s apart), each check's answer let in. */
    void pastPoll() {
        // Six intervals are run for the five checks, leaving one spare step after the last. Each
        // step then waits 300 ms on System.currentTimeMillis so that check's server answer is
        // handled.
        for (int i = 0; i < 6; i++) {
            advance(PayResultChecker.INTERVAL_MS);
            long end = System.currentTimeMillis() + 300;
            idleUntil("a check's answer", () -> System.currentTimeMillis() > end);
        }
    }

    List<Integer> query(String out) {
        List<Integer> r = new ArrayList<>();
        // The callback adds each result code, so waiting for the first one blocks until the query
        // is answered.
        AwSDK.getInstance().queryGameIndent(out, r::add);
        idleUntil("query " + out, () -> !r.isEmpty());
        return r;
    }

}
