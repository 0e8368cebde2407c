/*
 * With a splash ad and only user and visitor login types configured, fastLogin first shows the
 * splash ad. Skipping it opens the login picker, where a visitor login completes. A
 * LoginPageLauncher then shows the login dialog twice, dismissing between, and the type list of
 * the second one is checked after expanding it.
 */
package com.beldano.sdk;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.aw.minsu.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account.LoginPageLauncher;
import stubserver.StubServer;
import support.AppHost;
import support.SignIn;

import static org.junit.Assert.*;

/** FastLogin shows the splash ad first; the login picker (no phone login configured) opens when it closes. */
@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {

    @Test
    public void splashAdThenTypePickerThenVisitor() {
        StubServer s = AppHost.server();
        s.splashAd = true;
        s.configOverrides.put("login_type", JSONArray.parseArray("[\"LOGIN_USER\",\"LOGIN_VISITOR\"]"));
        MainActivity main = AppHost.startMain();
        AwSDK.getInstance().fastLogin();
        Dialog splash = AppHost.waitForDialog("tv_skip");
        // Three seconds on, the splash is still the latest dialog, so time alone does not close it
        // within that span.
        AppHost.advance(3000);
        assertSame(splash, ShadowDialog.getLatestDialog());
        AppHost.click(splash, "tv_skip");
        Dialog picker = AppHost.waitForDialog("tv_more_login_type");
        AppHost.click(picker, "iv_select");
        SignIn.row(picker, "recyclerView", "LOGIN_VISITOR");
        SignIn.loggedIn(main, 1);

        LoginPageLauncher launcher = new LoginPageLauncher();
        launcher.showLoginDialog(main);
        // The first dialog is expanded and then dismissed; the second one, expanded again, must
        // list three login types.
        AppHost.click(AppHost.waitForDialog("tv_more_login_type"), "tv_more_login_type");
        launcher.dismissDialog();
        launcher.showLoginDialog(main);
        Dialog again = AppHost.waitForDialog("tv_more_login_type");
        AppHost.click(again, "tv_more_login_type");
        assertEquals(3, ((RecyclerView) AppHost.view(again, "recyclerView")).getAdapter().getItemCount());
    }
}
