/*
 * Lists the accounts this device has logged in with from the forgot-account path. The device IMEI
 * is set to the one used on register so finder01 is listed. The test copies that account to the
 * clipboard and logs in with it from the copy dialog. The list has to be laid out by hand before
 * its rows can be read or clicked.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static app.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** Find the accounts this device logged in with, copy one and log in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindAccountTest {
    @Test
    public void findAccountByDeviceCopiesItAndLogsIn() {
        server();
        // The TelephonyManager shadow reports IMEI, the same id registerWithPhone sends, which is
        // how the device is linked to finder01.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, IMEI);
        registerWithPhone();
        new AccountLoginDialog().show(startMain());
        click(waitForDialog("tv_forget_account"), "tv_forget_account");
        click(waitForDialog("tv_have_login"), "tv_have_login");
        RecyclerView list = view(waitForDialog("recyclerView"), "recyclerView");
        // Without a measure and layout pass the RecyclerView has no child views, so getChildAt(0)
        // would return nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Exactly one account is listed for this device, and its row shows finder01.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("finder01", ((TextView) list.getChildAt(0).findViewById(com.aw.sdk.R.id.tv_item_account)).getText().toString());
        list.getChildAt(0).performClick();
        Dialog copy = waitForDialog("tv_copy");
        assertEquals("finder01", text(copy, "tv_account"));
        click(copy, "tv_copy");
        // Copying puts exactly "finder01" on the primary clip.
        assertEquals("finder01", clip());
        click(copy, "tv_go_login");
        loginWith(waitForDialog("tv_forget_pw"), "old12345");
    }
}
