package app.reward;

import com.alibaba.fastjson.JSONArray;
import com.aw.minsu.MainActivity;
import com.beldano.sdk.AwSDK;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.AppHost;
import support.SignIn;

import static org.junit.Assert.*;

/** J5: with LOGIN_ONEKEY configured, Login() opens the carrier page; its token logs in; without a SIM it falls back to LoginDialog. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    @Test
    public void oneKeyLoginThenFallbackWithoutSim() {
        StubServer s = AppHost.server();
        s.configOverrides.put("login_type", JSONArray.parseArray("[\"LOGIN_ONEKEY\",\"LOGIN_PHONE\",\"LOGIN_VISITOR\"]"));
        PhoneNumberAuthHelper.simPhoneNumber = "13712345678";
        MainActivity main = AppHost.startMain();
        main.Login();
        PhoneNumberAuthHelper h = OneKeyLogin.authHelper;
        AppHost.idleUntil("auth page", () -> h.loginPage != null);
        h.privacyCheckBox.performClick();
        AppHost.advance(600);
        h.loginButton.performClick();
        String account = SignIn.loggedIn(main, 1);
        assertEquals("13712345678", s.account(account).getString("phone"));
        assertNull(h.loginPage);

        AwSDK.getInstance().logout();
        AppHost.idleUntil("logged out", () -> main.GetLoginToken().isEmpty());
        PhoneNumberAuthHelper.simPhoneNumber = null;
        main.Login();
        AppHost.waitForDialog("et_phone");
        SignIn.toast("唤起授权页失败：未检测到sim卡");
        assertNull(h.loginPage);
    }
}
