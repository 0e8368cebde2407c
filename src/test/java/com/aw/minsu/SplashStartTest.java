/*
 * Runs SplashActivity against the stub server through four start paths. The first agrees to the
 * first-start privacy dialog until MainActivity is launched, and the second rejects it. The third
 * recovers from a config fetch that failed because no server was listening, and the fourth tries a
 * login before consent. Dialogs are found by the id of a view they contain, and each step waits
 * through AppHost until that dialog or condition shows up.
 */
package com.aw.minsu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.callback.AwPrivacyListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SplashActivity → SDK init → config from the server → first-start privacy dialog → MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Before
    public void setUp() {
        AppHost.server();
    }

    @Test
    public void firstStartShowsPrivacyDialogAndAgreeOpensMain() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog privacy = AppHost.waitForDialog("tv_agree");
        // Prints the hint text so the dialog's first screen can be read in the test log; nothing
        // asserts on it.
        System.out.println("First screen: " + AppHost.text(privacy, "tv_hint"));
        AppHost.click(privacy, "tv_agree");
        // Agreeing opens a second dialog, whose tv_confirm must also be tapped before MainActivity
        // starts.
        AppHost.click(AppHost.waitForDialog("tv_confirm"), "tv_confirm");
        // peek leaves the intent in place, so getNextStartedActivity can still take it on the next
        // line.
        AppHost.idleUntil("MainActivity started", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it hands over to MainActivity.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void rejectTellsTheGameAndStartsNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        List<String> heard = new ArrayList<>();
        // A second init with its own listener records what the privacy dialog reports; only
        // onReject is expected to fire.
        AwSDK.getInstance().init(splash.get(), new AwPrivacyListener() {
            @Override
            public void onAgree() {
                heard.add("agree");
            }

            @Override
            public void onReject() {
                heard.add("reject");
            }
        });
        AppHost.click(AppHost.waitForDialog("tv_reject"), "tv_reject");
        AppHost.idleUntil("the reject", () -> !heard.isEmpty());
        assertEquals("[reject]", heard.toString());
        // Rejecting starts no activity.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        AppHost.idleUntil("the reject reported", () -> AppHost.server().reports().toString().contains("click_reject"));
        // Every report carrying click_reject is checked, and none of their events may include a
        // mac field.
        for (JSONObject o : AppHost.server().reports()) {
            if (o.toString().contains("click_reject")) assertFalse(String.valueOf(o.get("events")).contains("\"mac\""));
        }
    }

    @Test
    public void configRetryAfterTheServerComesUp() {
        // Port 0 picks a free port, and stopping the server at once leaves a URL nothing listens
        // on, so the first config fetch fails.
        StubServer down = StubServer.start(0);
        String url = down.getBaseUrl();
        down.stop();
        Context app = RuntimeEnvironment.getApplication();
        // The AW_SERVER_URL meta-data is set to the dead URL before the splash starts, so the
        // config load made on startup fails and the tv_regain dialog appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("AW_SERVER_URL", url);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog regain = AppHost.waitForDialog("tv_regain");
        // Restarts a server on the same port, taken from the text after the last colon (a base URL
        // ending in :40123 gives 40123), so the retry can reach it.
        StubServer up = StubServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        try {
            AppHost.click(regain, "tv_regain");
            AppHost.waitForDialog("tv_agree");
            assertTrue(!regain.isShowing());
        } finally {
            up.stop();
        }
    }

    @Test
    public void loginBeforeConsentHasNoConfig() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.waitForDialog("tv_agree");
        // fastLogin while the privacy dialog is still up finds no config, so it raises the retry
        // dialog and a config-failure toast.
        AwSDK.getInstance().fastLogin();
        AppHost.waitForDialog("tv_regain");
        assertEquals("游戏配置获取失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }
}
