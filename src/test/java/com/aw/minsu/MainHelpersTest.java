/*
 * Checks the MainActivity helpers the game calls under Robolectric: the login token and account
 * after a visitor login, and the channel, notch, storage, permission, vibration, file write,
 * external path, app-jump and toast calls. The stub server is started in setUp, so it is up before
 * any activity starts.
 */
package com.aw.minsu;

import android.Manifest;
import android.os.Environment;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's helpers for the game, and the login's result to the game after a visitor login. */
@RunWith(RobolectricTestRunner.class)
public class MainHelpersTest {

    @Before
    public void setUp() {
        AppHost.server();
    }

    @Test
    public void loginTokenAndAccountReachTheGame() {
        MainActivity main = AppHost.startMain();
        // Before any login the token is the empty string, not null.
        assertEquals("", main.GetLoginToken());
        String token = AppHost.loginVisitor(main);
        // A visitor login must send exactly one OnUserLogin message to the game.
        assertEquals(1, AppHost.unity("OnUserLogin").size());
        assertTrue(AppHost.server().account(main.getAccount()) != null);
        assertFalse(token.isEmpty());
    }

    @Test
    public void helpersAnswerTheGame() throws Exception {
        MainActivity main = AppHost.startMain();
        assertFalse(main.CanEnter());
        assertEquals("10001", main.GetChannel());
        assertEquals("10001", main.GetRealChannel());
        assertEquals(0, main.IsLiuHai());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(main.SDAvailable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(main.SDAvailable());
        // Only READ_PHONE_STATE is expected to be granted here; CAMERA is the denied case.
        assertTrue(main.HasPermission(Manifest.permission.READ_PHONE_STATE));
        assertFalse(main.HasPermission(Manifest.permission.CAMERA));

        main.RequestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        // The answer reaches the game later as one OnPermission message, so the test idles until
        // it arrives.
        AppHost.idleUntil("OnPermission", () -> AppHost.unity("OnPermission").size() == 1);

        main.Vibrate(300);
        Vibrator vibrator = (Vibrator) main.getSystemService(MainActivity.VIBRATOR_SERVICE);
        // The shadow Vibrator records the last duration asked for, so the 300 ms passes straight
        // through Vibrate.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        main.cancelVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());

        main.Write("ab");
        // Write appends rather than overwrites, so two calls leave abcd in test.txt under external
        // storage.
        main.Write("cd");
        File file = new File(Environment.getExternalStorageDirectory(), "test.txt");
        assertEquals("abcd", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), main.ExternalPath());

        // With checkActivities(true), starting an activity that nothing can handle throws, so
        // goTikTok and joinQQGroup are expected to return false here.
        shadowOf(main.getApplication()).checkActivities(true);
        assertFalse(main.goTikTok("42"));
        assertEquals("请安装抖音", ShadowToast.getTextOfLatestToast());
        assertFalse(main.joinQQGroup("k"));
        main.showToast("hi");
        // The toast may appear only after queued work runs, so its text is polled rather than read
        // at once.
        AppHost.idleUntil("the toast", () -> "hi".equals(ShadowToast.getTextOfLatestToast()));
    }
}
