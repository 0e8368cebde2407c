/*
 * Finds the account bound to PHONE from the account login's forgot-account path. A malformed
 * number and a wrong code are each refused with a toast, and the correct code shows finder01 with
 * the phone masked. From that result the user can go through a copy dialog to a login prefilled
 * with the account.
 */
package app.account;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static support.AppHost.*;

/** Find the account bound to a phone with its SMS code, then go to the login with it. */
@RunWith(RobolectricTestRunner.class)
public class FindAccountByPhoneTest {
    @Test
    public void findAccountByPhoneNeedsItsCode() {
        server();
        registerWithPhone();
        new AccountLoginDialog().show(startMain());
        click(waitForDialog("tv_forget_account"), "tv_forget_account");
        click(waitForDialog("tv_bind_phone"), "tv_bind_phone");
        Dialog d = waitForDialog("tv_next");
        // "2391234567" has ten digits and is refused as a phone number.
        type(d, "et_phone", "2391234567");
        click(d, "tv_next");
        toast("请输入正确的手机号");
        type(d, "et_phone", PHONE);
        click(d, "tv_next");
        toast("验证码已发送，请注意查收");
        // The number is masked as its first three and last four digits, 139****5678.
        assertEquals("发送至：139****5678", text(d, "tv_phone_num"));
        type(d, "et_code", "000000");
        click(d, "tv_login");
        toast("验证码错误");
        // The correct code comes from what the server last generated for PHONE.
        type(d, "et_code", server().lastCode(PHONE));
        click(d, "tv_login");
        Dialog found = waitForDialog("tv_association_account");
        assertEquals("139****5678", text(found, "tv_phone"));
        assertEquals("finder01", text(found, "tv_association_account"));
        click(found, "tv_go_login");
        // Going to login from the result passes through the tv_copy dialog, whose own tv_go_login
        // opens the login with et_account filled in.
        click(waitForDialog("tv_copy"), "tv_go_login");
        assertEquals("finder01", text(waitForDialog("tv_forget_pw"), "et_account"));
    }
}
