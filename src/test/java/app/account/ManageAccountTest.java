/*
 * Uses the account-management dialogs on a logged-in visitor and checks each change on the server
 * account. The password change goes through its forgot-password link and back, the alias is
 * checked against its format, a phone is bound by SMS code, and the device-info copy is read from
 * the clipboard. Each dialog is shown directly and found by a field id of its own.
 */
package app.account;

import android.app.Dialog;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static app.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.AppHost.*;

/** Change password, alias, bind phone and device info on a logged-in visitor. */
@RunWith(RobolectricTestRunner.class)
public class ManageAccountTest {
    @Test
    public void manageDialogsChangeTheServerAccount() {
        server();
        loginVisitor(startMain());
        String acct = MainActivity.dataBean.account;

        new ChangePasswordDialog().show();
        Dialog d = waitForDialog("tv_alter");
        // The forgot-password link opens the find-password dialog (tv_affirm2), and its back
        // button returns to the change-password form with et_old_pw.
        click(d, "tv_forget_pw");
        click(waitForDialog("tv_affirm2"), "iv_back");
        d = waitForDialog("et_old_pw");
        // The visitor's password was never set in this test; "any12345" is just what is typed as
        // the old one, and the change is still accepted.
        type(d, "et_old_pw", "any12345");
        type(d, "et_new_pw", "new12345");
        type(d, "et_again_pw", "new54321");
        click(d, "tv_alter");
        toast("两次输入的密码不一致");
        type(d, "et_again_pw", "new12345");
        click(d, "tv_alter");
        toast("密码修改成功，请牢记新密码");
        assertEquals(MD5Util.md5Encode("new12345"), server().account(acct).getString("pwd_md5"));

        new SetAccountAliasDialog().show();
        d = waitForDialog("et_account_alias");
        type(d, "et_account_alias", "1hero");
        click(d, "tv_alter");
        // "1hero" starts with a digit and has only five characters, so it breaks the rule in the
        // toast; "hero_2024" starts with a letter and has nine allowed characters.
        toast("账号别名须以字母开头，由6-20位字母、数字或下划线组成");
        type(d, "et_account_alias", "hero_2024");
        click(d, "tv_alter");
        toast("账号别名设置成功");
        assertEquals("hero_2024", server().account(acct).getString("alias"));

        new BindPhoneDialog().showBindPhone();
        d = waitForDialog("tv_bind");
        // "1391234" is only seven digits and is refused before any code is sent; PHONE then gets a
        // code, "000000" is refused, and the server's last code binds it.
        type(d, "et_phone", "1391234");
        click(d, "tv_send");
        toast("请输入正确的手机号");
        type(d, "et_phone", PHONE);
        click(d, "tv_send");
        toast("验证码已发送，请注意查收");
        type(d, "et_verify", "000000");
        click(d, "tv_bind");
        toast("验证码错误");
        type(d, "et_verify", server().lastCode(PHONE));
        click(d, "tv_bind");
        toast("绑定成功");
        assertEquals(PHONE, server().account(acct).getString("phone"));

        new DeviceInfoDialog().show();
        d = waitForDialog("tv_userid");
        assertTrue(text(d, "tv_userid").endsWith(acct));
        click(d, "tv_copy");
        // The copied text has one line per item, so it holds the account followed by "\n" and
        // "10001\n", and it ends with "com.aw.sdk\n".
        assertTrue(clip().contains(acct + "\n") && clip().contains("10001\n") && clip().endsWith("com.aw.sdk\n"));
    }
}
