/*
 * Drives a visitor login through the picker dialog, then calls Login() twice more against the stub
 * server: once after the tokens have expired, which should refresh without a dialog, and once when
 * the refresh fails, which should bring the picker back.
 */
package com.aw.minsu;

import android.app.Dialog;

import com.beldano.sdk.AwSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.AppHost;
import support.SignIn;

import static org.junit.Assert.*;

/** Login() opens the picker the config allows; visitor login to the game; saved user and failed refresh. */
@RunWith(RobolectricTestRunner.class)
public class LoginPickerTest {

    @Test
    public void visitorLoginThenSavedUserAndFailedRefresh() {
        StubServer s = AppHost.server();
        MainActivity main = AppHost.startMain();
        // A one-element array lets the lambda set the flag, and the listener is registered before
        // any Login() so the third call's failure is caught.
        boolean[] refreshFailed = {false};
        AwSDK.getInstance().setRefreshTokenFailListener(() -> refreshFailed[0] = true);
        main.Login();
        Dialog d = AppHost.waitForDialog("et_phone");
        // The first tap on the visitor row gives the agreement toast, because the iv_select
        // agreement box is not ticked yet.
        SignIn.row(d, "recyclerView", "LOGIN_VISITOR");
        SignIn.toast("aw_read_agree_agreement");
        AppHost.click(d, "iv_select");
        SignIn.row(d, "recyclerView", "LOGIN_VISITOR");
        String account = SignIn.loggedIn(main, 1);
        assertEquals("LOGIN_VISITOR", s.account(account).getString("type"));
        assertFalse(d.isShowing());

        String first = main.GetLoginToken();
        // A negative TTL makes the saved token expire at once, so the next Login() must refresh
        // it, giving a second OnUserLogin with a new token but the same account.
        s.tokenTtlMillis = -1;
        main.Login();
        AppHost.idleUntil("refreshed login", () -> AppHost.unity("OnUserLogin").size() == 2);
        assertNotEquals(first, main.GetLoginToken());
        assertEquals(account, main.getAccount());

        main.Login();
        AppHost.idleUntil("refresh failure", () -> refreshFailed[0]);
        assertTrue(AppHost.waitForDialog("et_phone").isShowing());
        // The count stays at 2 because a failed refresh sends no further login to the game.
        assertEquals(2, AppHost.unity("OnUserLogin").size());
    }
}
