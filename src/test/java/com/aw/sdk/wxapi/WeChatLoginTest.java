/*
 * Logs in through the WeChat row of the picker, then binds a different WeChat account to the
 * logged-in user. SignIn.wxAnswers delivers an auth code with a login or authorize purpose, as
 * WeChat would to WXEntryActivity. The server's account record is checked after each step.
 */
package com.aw.sdk.wxapi;

import android.app.Dialog;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.AppHost;
import support.SignIn;

import static org.junit.Assert.*;

/** The WeChat row fetches the app id; the auth code WeChat hands to WXEntryActivity logs in or binds. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Test
    public void weChatLoginThenBind() {
        StubServer s = AppHost.server();
        MainActivity main = AppHost.startMain();
        main.Login();
        Dialog d = AppHost.waitForDialog("et_phone");
        // The agreement box is ticked first, so the row tap is not stopped by the agreement toast.
        AppHost.click(d, "iv_select");
        SignIn.row(d, "recyclerView", "LOGIN_WEIXIN");
        // The row still fetches the app id, which must start with wx, and shows the not-installed
        // toast.
        SignIn.toast("aw_wechat_not_install");
        assertTrue(Constants.WX_APP_ID.startsWith("wx"));
        SignIn.wxAnswers("wx-code-a", "login");
        String account = SignIn.loggedIn(main, 1);
        String openid = s.account(account).getString("openid");
        assertEquals("LOGIN_WEIXIN", s.account(account).getString("type"));

        String[] info = {null};
        AwSDK.getInstance().bindWeChat(w -> info[0] = w);
        SignIn.wxAnswers("wx-code-b", "authorize");
        AppHost.idleUntil("bound", () -> info[0] != null);
        String bound = s.account(account).getString("openid");
        // Binding with a second code replaces the account's openid, and the callback's text
        // contains the new one.
        assertNotEquals(openid, bound);
        assertTrue(info[0].contains(bound));
    }
}
