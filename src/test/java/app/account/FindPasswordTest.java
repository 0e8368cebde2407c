/*
 * Resets finder01's password from the account login's forgot-password path. It checks the phone
 * format, a mismatched confirmation and a wrong code in that order. The server then holds the MD5
 * of the new password and a login with it succeeds.
 */
package app.account;

import android.app.Dialog;

import com.beldano.sdk.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static support.AppHost.*;

/** Find password from the account login, code for account + phone, reset, login with the new one. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    @Test
    public void findPasswordResetsItOnTheServer() {
        server();
        registerWithPhone();
        new AccountLoginDialog().show(startMain());
        Dialog login = waitForDialog("tv_forget_pw");
        type(login, "et_account", "finder01");
        click(login, "tv_forget_pw");
        Dialog d = waitForDialog("tv_affirm2");
        // The account typed on the login dialog is carried into the find-password dialog.
        assertEquals("finder01", text(d, "et_account"));
        type(d, "et_phone", "1391234");
        click(d, "tv_affirm");
        toast("请输入正确的手机号");
        type(d, "et_phone", PHONE);
        click(d, "tv_affirm");
        toast("验证码已发送，请注意查收");
        // Both the wrong code and the mismatched passwords are entered; the mismatch toast comes
        // first, and the code is reported wrong only after the passwords agree.
        type(d, "et_code", "000000");
        type(d, "et_new_pw", "new12345");
        type(d, "et_again_pw", "new54321");
        click(d, "tv_affirm2");
        toast("两次输入的密码不一致");
        type(d, "et_again_pw", "new12345");
        click(d, "tv_affirm2");
        toast("验证码错误");
        type(d, "et_code", server().lastCode(PHONE));
        click(d, "tv_affirm2");
        toast("密码修改成功，请牢记新密码");
        // The new password is stored as MD5("new12345"), and loginWith then uses it on the login
        // dialog that opens afterwards.
        assertEquals(MD5Util.md5Encode("new12345"), server().account("finder01").getString("pwd_md5"));
        loginWith(waitForDialog("tv_forget_pw"), "new12345");
    }
}
