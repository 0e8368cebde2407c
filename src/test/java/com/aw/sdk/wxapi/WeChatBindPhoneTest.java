/*
 * Makes the stub server answer a first WeChat login with the bind-phone branch, then fills in
 * BindPhoneDialog. A malformed phone number is refused, and a valid one gets a code from the
 * server. Binding with that code logs the game in and stores the phone on the account.
 */
package com.aw.sdk.wxapi;

import android.app.Dialog;
import android.view.View;

import com.aw.minsu.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.AppHost;
import support.SignIn;

import static org.junit.Assert.*;

/** A first WeChat login the server holds back (406) binds a phone in BindPhoneDialog and logs in (bindPhoneLogin). */
@RunWith(RobolectricTestRunner.class)
public class WeChatBindPhoneTest {

    @Test
    public void firstWeChatLoginBindsPhone() {
        StubServer s = AppHost.server();
        // wxBindPhone makes the server demand a phone number for this WeChat login.
        s.wxBindPhone = true;
        MainActivity main = AppHost.startMain();
        SignIn.wxAnswers("wx-code-c", "login");
        Dialog d = AppHost.waitForDialog("et_verify");
        // The close button is invisible, so the dialog offers no way out without binding.
        assertEquals(View.INVISIBLE, AppHost.view(d, "iv_close").getVisibility());
        SignIn.type(d, "et_phone", "2361234567");
        SignIn.tap(d, "tv_send");
        // The ten-digit 2361234567 is rejected with the phone-error toast.
        SignIn.toast("aw_util_phone_error");
        SignIn.type(d, "et_phone", "13612345678");
        SignIn.tap(d, "tv_send");
        AppHost.idleUntil("code sent", () -> s.lastCode("13612345678") != null);
        // The code is read back from the server's record of the last code it sent to this number.
        SignIn.type(d, "et_verify", s.lastCode("13612345678"));
        SignIn.tap(d, "tv_bind");
        String account = SignIn.loggedIn(main, 1);
        assertEquals("13612345678", s.account(account).getString("phone"));
        assertFalse(d.isShowing());
    }
}
