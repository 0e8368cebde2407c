/*
 * Checks both ways of ending a session. The switch-account confirm and the game's logout each
 * clear MainActivity.dataBean and make the server refuse the old token. After a switch, the login
 * picker appears for a new visitor login. After logout, it stays closed.
 */
package app.account;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static app.account.AccountSteps.*;
import static org.junit.Assert.assertFalse;
import static support.AppHost.*;

/** Switch account and the game's logout end the session on the server and reach MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {
    /**
     * Waits until the local user data is gone and queryUserInfo with the old token returns code
     * 401.
     */
    static void loggedOut(String token) {
        idleUntil("logged out", () -> MainActivity.dataBean == null && post("queryUserInfo", "token", token).getIntValue("code") == 401);
    }

    static boolean pickerShown() {
        // The picker counts as shown when the latest dialog is a showing BaseDialog tagged with
        // LoginDialog's class name.
        BaseDialog d = (BaseDialog) ShadowDialog.getLatestDialog();
        return d.isShowing() && d.tag.equals(LoginDialog.class.getName());
    }

    @Test
    public void switchAndLogoutEndTheSession() {
        server();
        MainActivity main = startMain();
        String token = loginVisitor(main);
        AwSDK.getInstance().showSwitchAccountDialog();
        click(waitForDialog("tv_confirm"), "tv_confirm");
        loggedOut(token);
        idleUntil("the login picker", SwitchAccountTest::pickerShown);
        token = loginVisitor(main);
        idleUntil("picker closed", () -> !pickerShown());
        AwSDK.getInstance().logout();
        loggedOut(token);
        // One second later no picker has opened.
        advance(1000);
        assertFalse(pickerShown());
    }
}
