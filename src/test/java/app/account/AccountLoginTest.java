/*
 * Drives the account-login flow on one MainActivity against the StubServer from AppHost.server(),
 * using AppHost to find and click dialogs and SignIn to type, tap and read toasts. It walks from
 * the login picker to the account dialog and back, checks each validation toast in order,
 * registers player_01 through the register dialog, and then logs in again from a fresh
 * AccountLoginDialog. The two logins must happen in this order, because the second one is checked
 * as login number 2.
 */
package app.account;

import android.app.Dialog;
import android.view.View;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.AppHost;
import support.SignIn;

import static org.junit.Assert.*;

/** Account row → AccountLoginDialog → RegisterDialog creates the account; then account + password login. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void registerThenLoginWithPassword() {
        StubServer s = AppHost.server();
        MainActivity main = AppHost.startMain();
        main.Login();
        // The picker is found by its et_phone field; clicking iv_select and then the LOGIN_USER
        // row opens the account dialog, which is recognised by et_account.
        Dialog picker = AppHost.waitForDialog("et_phone");
        AppHost.click(picker, "iv_select");
        SignIn.row(picker, "recyclerView", "LOGIN_USER");
        Dialog d = AppHost.waitForDialog("et_account");
        // Going back from the account dialog lands on a phone dialog whose own iv_back is visible,
        // and that back returns to the picker; the same path is then taken again.
        AppHost.click(d, "iv_back");
        Dialog phone = AppHost.waitForDialog("et_phone");
        assertEquals(View.VISIBLE, AppHost.view(phone, "iv_back").getVisibility());
        AppHost.click(phone, "iv_back");
        picker = AppHost.waitForDialog("et_phone");
        AppHost.click(picker, "iv_select");
        SignIn.row(picker, "recyclerView", "LOGIN_USER");
        d = AppHost.waitForDialog("et_account");
        // With the agreement box not yet ticked, the agreement toast is expected first; once
        // iv_select is clicked, the empty account gives the next toast.
        SignIn.tap(d, "tv_login");
        SignIn.toast("aw_read_agree_agreement");
        AppHost.click(d, "iv_select");
        SignIn.tap(d, "tv_login");
        SignIn.toast("aw_please_input_account");
        AppHost.click(d, "tv_register");
        Dialog reg = AppHost.waitForDialog("et_again_pw");
        SignIn.type(reg, "et_account", "player_01");
        SignIn.type(reg, "et_pw", "secret12");
        // The confirmation "secret13" differs from "secret12", so the register is refused until
        // et_again_pw is typed again.
        SignIn.type(reg, "et_again_pw", "secret13");
        SignIn.tap(reg, "tv_register");
        SignIn.toast("aw_pw_disagree_hint");
        SignIn.type(reg, "et_again_pw", "secret12");
        SignIn.tap(reg, "tv_register");
        assertEquals("player_01", SignIn.loggedIn(main, 1));
        // The server keeps the MD5 of the password, so the stored value is compared with
        // MD5Util.md5Encode("secret12") and not with the plain text.
        assertEquals(MD5Util.md5Encode("secret12"), s.account("player_01").getString("pwd_md5"));

        new AccountLoginDialog().show(main);
        d = AppHost.waitForDialog("et_account");
        AppHost.click(d, "iv_select");
        SignIn.type(d, "et_account", "player_01");
        SignIn.type(d, "et_pw", "secret13");
        SignIn.tap(d, "tv_login");
        // The wrong password gives the "账号或密码错误" toast, and OnUserLogin still holds the single
        // entry from the register login.
        SignIn.toast("账号或密码错误");
        assertEquals(1, AppHost.unity("OnUserLogin").size());
        SignIn.type(d, "et_pw", "secret12");
        SignIn.tap(d, "tv_login");
        assertEquals("player_01", SignIn.loggedIn(main, 2));
    }
}
