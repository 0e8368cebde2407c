/*
 * Tests one-key login under a login_type config led by LOGIN_ONEKEY. Login() opens the carrier
 * auth page, and ticking its privacy box and pressing login logs in an account with the SIM's
 * number and closes the page. After logout, a number the server refuses ends on LoginDialog's
 * phone input with a toast, the page closed and no token available. The second test opens the page
 * with no more_login_type config and quits it.
 */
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

/** With LOGIN_ONEKEY configured, Login() opens the carrier page; its token logs in; a token the server refuses falls back to LoginDialog. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    /**
     * Waits for the page, ticks its privacy box, lets 600 ms pass and then presses the login
     * button.
     */
    private static void press(PhoneNumberAuthHelper h) {
        AppHost.idleUntil("auth page", () -> h.loginPage != null);
        h.privacyCheckBox.performClick();
        AppHost.advance(600);
        h.loginButton.performClick();
    }

    @Test
    public void oneKeyLoginThenFallbackOnRefusedToken() {
        StubServer s = AppHost.server();
        s.configOverrides.put("login_type", JSONArray.parseArray("[\"LOGIN_ONEKEY\",\"LOGIN_PHONE\",\"LOGIN_VISITOR\"]"));
        PhoneNumberAuthHelper.simPhoneNumber = "13712345678";
        MainActivity main = AppHost.startMain();
        main.Login();
        // The same helper object is used again for the second login after logout.
        PhoneNumberAuthHelper h = OneKeyLogin.authHelper;
        press(h);
        String account = SignIn.loggedIn(main, 1);
        assertEquals("13712345678", s.account(account).getString("phone"));
        assertNull(h.loginPage);

        AwSDK.getInstance().logout();
        // An empty login token marks the logout as complete.
        AppHost.idleUntil("logged out", () -> main.GetLoginToken().isEmpty());
        // The server refuses the token for this number, so the login falls back to LoginDialog.
        PhoneNumberAuthHelper.simPhoneNumber = "10086";
        main.Login();
        press(h);
        AppHost.waitForDialog("et_phone");
        SignIn.toast("一键登录认证失败，请使用其他方式登录");
        assertNull(h.loginPage);
        assertFalse(OneKeyLogin.tokenAvailable);
    }

    @Test
    public void oneKeyPageOpensWithoutMoreLoginTypes() {
        OneKeyLogin.started = false; // a new process: no one-key login started or failed yet
        // Marks a token as available, so that Login() opens the auth page.
        OneKeyLogin.tokenAvailable = true;
        StubServer s = AppHost.server();
        s.configOverrides.put("login_type", JSONArray.parseArray("[\"LOGIN_ONEKEY\",\"LOGIN_PHONE\"]"));
        s.configOverrides.put("more_login_type", null);
        PhoneNumberAuthHelper.simPhoneNumber = "13712345678";
        AppHost.startMain().Login();
        AppHost.idleUntil("auth page", () -> OneKeyLogin.authHelper != null && OneKeyLogin.authHelper.loginPage != null);
        OneKeyLogin.quitLoginPage(true);
        // The override is removed after the page is quit.
        s.configOverrides.remove("more_login_type");
    }
}
