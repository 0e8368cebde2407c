package support;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: the stand-in server on the port the manifest names, and waits that run the main
 * looper while the SDK's requests are answered on other threads.
 */
public final class AppHost {

    private static StubServer server;

    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(8765);
        }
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

    private AppHost() {
    }
}
