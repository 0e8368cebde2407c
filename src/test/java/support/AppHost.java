package support;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aw.minsu.MainActivity;
import com.aw.minsu.SplashActivity;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.reward.LoginApi;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: the stand-in server on the port the manifest names, and waits that run the main
 * looper while the SDK's requests are answered on other threads.
 */
public final class AppHost {

    private static StubServer server;
    private static Context testApp;

    /**
     * The stand-in server on a free loopback port; the app's AW_SERVER_URL setting is pointed at it
     * (the package manager is new for every test, so this is called in each set-up).
     */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        Context app = RuntimeEnvironment.getApplication();
        if (app == testApp) {
            return server;
        }
        testApp = app;
        // A new process: the SDK's hold on the last test's application and activity is gone.
        AwSDK.mApplication = null;
        AwSDK.mActivity = null;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("AW_SERVER_URL", server.getBaseUrl());
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device's own id, which a real device has and the visitor account is tied to.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return server;
    }

    /** Runs the main looper (and its due delayed tasks) until the condition holds, 15 s at most. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The dialog shown last, once it is showing and built from the given layout's view id. */
    public static Dialog waitForDialog(String idName) {
        int id = ResourceUtil.getId(AwSDK.mActivity, idName);
        Dialog[] found = new Dialog[1];
        idleUntil("a dialog with " + idName, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(id) != null) {
                found[0] = d;
                return true;
            }
            return false;
        });
        return found[0];
    }

    public static <V extends View> V view(Dialog dialog, String idName) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), idName));
    }

    public static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    public static void click(Dialog dialog, String idName) {
        View v = view(dialog, idName);
        if (v == null) fail("no view " + idName);
        v.performClick();
    }

    /** The messages sent to Unity's object "App" with this method, in order. */
    public static java.util.List<String> unity(String method) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.sentMessages) {
            if (m.method.equals(method)) out.add(m.message);
        }
        return out;
    }

    /**
     * The start as a user runs it: SplashActivity, the first-start privacy dialog agreed, then the
     * MainActivity that the splash starts, created with the Unity player.
     */
    public static MainActivity startMain() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        click(waitForDialog("tv_agree"), "tv_agree");
        click(waitForDialog("tv_confirm"), "tv_confirm");
        idleUntil("MainActivity started", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A visitor login, the call every picker's visitor row makes, until the game has its token. */
    public static String loginVisitor(MainActivity main) {
        LoginApi.login(null, null, null, null, "LOGIN_VISITOR", false);
        idleUntil("the visitor login", () -> !main.GetLoginToken().isEmpty());
        return main.GetLoginToken();
    }

    private AppHost() {
    }
}
