/*
 * Walks LoginDialog's phone login through its checks. The agreement must be ticked, and a 10-digit
 * number is refused without a code being issued. An 11-digit number opens the code screen with a
 * masked number and a 60 s countdown. The code the StubServer issued then logs in an account bound
 * to that number. The second test shows that reopening the dialog after switching input mode
 * starts again on number input.
 */
package app.account;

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

/** LoginDialog sends the SMS code (countdown, code screen) and logs in with the code the server issued. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void phoneAndCodeLogin() {
        StubServer s = AppHost.server();
        MainActivity main = AppHost.startMain();
        main.Login();
        Dialog d = AppHost.waitForDialog("et_phone");
        SignIn.type(d, "et_phone", "13912345678");
        SignIn.tap(d, "tv_next");
        // With the agreement unticked, the next step only toasts. The agreement is then ticked for
        // the rest of the test.
        SignIn.toast("aw_read_agree_agreement");
        AppHost.click(d, "iv_select");
        SignIn.type(d, "et_phone", "1391234567");
        SignIn.tap(d, "tv_next");
        SignIn.toast("aw_util_phone_error");
        // No code was issued for the 10-digit number.
        assertNull(s.lastCode("1391234567"));
        SignIn.type(d, "et_phone", "13912345678");
        SignIn.tap(d, "tv_next");
        AppHost.idleUntil("code screen", () -> AppHost.view(d, "rl_input_code").getVisibility() == View.VISIBLE);
        assertEquals("发送至：139****5678", AppHost.text(d, "tv_phone_num"));
        assertEquals("60s", AppHost.text(d, "tv_send"));
        // One second on the clock drops the countdown from 60s to 59s, and the send button stays
        // disabled while it runs.
        AppHost.advance(1000);
        assertEquals("59s", AppHost.text(d, "tv_send"));
        assertFalse(AppHost.view(d, "tv_send").isEnabled());
        SignIn.tap(d, "tv_login");
        SignIn.toast("aw_util_input_code");
        SignIn.type(d, "et_code", s.lastCode("13912345678"));
        SignIn.tap(d, "tv_login");
        String account = SignIn.loggedIn(main, 1);
        assertEquals("13912345678", s.account(account).getString("phone"));
    }

    @Test
    public void reopenedDialogStartsOnNumberInput() {
        AppHost.server();
        MainActivity main = AppHost.startMain();
        Dialog pre = new Dialog(main);
        LoginDialog login = new LoginDialog();
        login.show(main, pre, false);
        // Switches away from number input before showing again. iv_back then closes the dialog and
        // brings pre back, as it does from number input.
        login.toggleInputMode();
        login.show(main, pre, false);
        AppHost.click(login.dialog, "iv_back");
        assertFalse(login.dialog.isShowing());
        assertTrue(pre.isShowing());
    }
}
