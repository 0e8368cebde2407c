/*
 * Registers finder01 with a phone, logs in with it through the account dialog, and deletes it
 * through the two confirmation dialogs. Afterwards the server has no such account, the app is
 * logged out and back at the picker, and a direct server login is refused.
 */
package app.account;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static support.AppHost.*;

/** Delete account through its two dialogs; the server drops it and it can no longer log in. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    @Test
    public void deletedAccountCannotLogIn() {
        server();
        registerWithPhone();
        MainActivity main = startMain();
        main.Login();
        // The picker must be up before a new AccountLoginDialog is shown over it.
        idleUntil("the login picker", SwitchAccountTest::pickerShown);
        new AccountLoginDialog().show(main);
        type(waitForDialog("tv_forget_pw"), "et_account", "finder01");
        loginWith(waitForDialog("tv_forget_pw"), "old12345");
        AwSDK.getInstance().accountDelete();
        // The delete runs through two dialogs in order: tv_next first, then tv_delete.
        click(waitForDialog("tv_next"), "tv_next");
        click(waitForDialog("tv_delete"), "tv_delete");
        idleUntil("account removed", () -> server().account("finder01") == null && MainActivity.dataBean == null);
        idleUntil("the login picker", SwitchAccountTest::pickerShown);
        // A direct login with the old credentials now gets the "账号不存在" message from the server.
        assertEquals("账号不存在", post("login", "login_type", "LOGIN_USER", "account", "finder01",
                "password", MD5Util.md5Encode("old12345")).getString("msg"));
    }
}
