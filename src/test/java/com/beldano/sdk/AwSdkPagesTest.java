/*
 * Opens SDK pages over the game and checks the URL each web dialog loads: the float ball added to
 * the activity's content view and opened with a click, then a web-view dialog and the agreement
 * dialog. page() waits for the web dialog, reads the shadow WebView's last URL, and closes the
 * dialog so that the next dialog opened is the latest one.
 */
package com.beldano.sdk;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float ball over the game and its web page, the web-view and agreement dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AwSdkPagesTest {

    @Test
    public void floatBallAndWebDialogsOpenPages() {
        StubServer server = AppHost.server();
        String token = AppHost.loginVisitor(AppHost.startMain());
        AwSDK sdk = AwSDK.getInstance();
        ViewGroup content = AwSDK.mActivity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        sdk.showFloatBall();
        // Showing the ball adds exactly one child to the content view, at index before.
        AppHost.idleUntil("ball shown", () -> content.getChildCount() == before + 1);
        content.getChildAt(before).performClick();
        // The ball opens the user page with app_id 1001 and the login token, and startsWith allows
        // further query parameters.
        assertTrue(page().startsWith(server.getBaseUrl() + "/page/user?app_id=1001&token=" + token));
        sdk.hintFloatBall();
        AppHost.idleUntil("ball gone", () -> content.getChildCount() == before);

        sdk.showWebViewDialog(server.getBaseUrl() + "/page/activity");
        assertEquals(server.getBaseUrl() + "/page/activity", page());
        // An empty URL opens the server's agreement page.
        sdk.showAgreementDialog("");
        assertEquals(server.getBaseUrl() + "/page/agreement", page());
    }

    private static String page() {
        Dialog d = AppHost.waitForDialog("web_view");
        WebView web = AppHost.view(d, "web_view");
        String url = shadowOf(web).getLastLoadedUrl();
        AppHost.click(d, "iv_close");
        return url;
    }
}
