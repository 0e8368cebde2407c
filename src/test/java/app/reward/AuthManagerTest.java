/*
 * Tests AuthManager's real-name timing with its timers moved onto the main looper. timersOnLooper
 * swaps AppExecutors' scheduled executor for a proxy that posts scheduled tasks to a Handler, so
 * advance() on the looper clock fires them. The test checks that an unverified visitor is asked
 * for a real name at one hour and again ten minutes later. It also checks that a certified minor
 * is told to exit after one more hour. idCard, newUser and timersOnLooper are shared with the
 * other auth tests.
 */
package app.reward;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.account.AuthNameDialog;

import static org.junit.Assert.*;
import static support.AppHost.*;

/** AuthManager's strategies on the server's answers, its timers run on the main looper's clock. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    /** A checksummed id card of someone born on birth (yyyyMMdd). */
    public static String idCard(String birth) {
        // Builds a 17-digit base and appends a check character. The digits times their weights are
        // summed, and the sum mod 11 picks from 10X98765432. For 20150601 the sum is 131 and 131
        // mod 11 = 10, so the id ends in 2.
        String s = "110101" + birth + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
        return s + "10X98765432".charAt(sum % 11);
    }

    /** MainActivity with the game's login call answered by a visitor login. */
    public static MainActivity newUser() {
        MainActivity main = startMain();
        main.Login();
        loginVisitor(main);
        return main;
    }

    /** AuthManager's timers (AppExecutors' scheduled executor) on the main looper, so advance() runs them. */
    public static void timersOnLooper() throws Exception {
        Field f = AppExecutors.class.getDeclaredField("scheduledExecutor");
        f.setAccessible(true);
        // The original executor is kept to handle every call except the schedule ones.
        Object real = f.get(AppExecutors.getInstance());
        ClassLoader cl = AuthManagerTest.class.getClassLoader();
        f.set(AppExecutors.getInstance(), Proxy.newProxyInstance(cl, new Class[]{ScheduledExecutorService.class}, (p, m, a) -> {
            // shutdown, submit and similar calls go to the real executor unchanged.
            if (!m.getName().startsWith("schedule")) return m.invoke(real, a);
            Handler h = new Handler(Looper.getMainLooper());
            // The TimeUnit is the last argument. The fixed-rate and fixed-delay forms take four
            // arguments, and one-shot schedule takes three.
            TimeUnit unit = (TimeUnit) a[a.length - 1];
            Runnable[] r = {(Runnable) a[0]};
            if (a.length == 4) {
                Runnable once = r[0];
                // For the four-argument forms the task reposts itself after each run, every a[2]
                // units. The first run waits for the initial delay a[1].
                r[0] = () -> { once.run(); h.postDelayed(r[0], unit.toMillis((Long) a[2])); };
            }
            h.postDelayed(r[0], unit.toMillis((Long) a[1]));
            return Proxy.newProxyInstance(cl, new Class[]{ScheduledFuture.class}, (q, n, b) -> {
                // Any call on the returned future, cancel or any other, removes everything posted
                // by this schedule's own Handler. The call returns true for boolean methods, 0 for
                // long ones and null for the rest.
                h.removeCallbacksAndMessages(null);
                return n.getReturnType() == boolean.class ? true : n.getReturnType() == long.class ? 0L : null;
            });
        }));
    }

    @Test
    public void unverifiedUserIsAskedAgainThenMinorsTimeRunsOut() throws Exception {
        server();
        timersOnLooper();
        newUser();
        int[] shown = {0};
        com.beldano.sdk.AwSDK.getInstance().setShowAuthNameListener(() -> shown[0]++);
        // 3590 s after login no real-name dialog is up, and 10 s more reach the hour.
        advance(3590_000);
        assertFalse(AuthNameDialog.authShowing);
        advance(10_000);
        // Pressing tv_receive_gift on the prompt opens the real-name dialog.
        click(waitForDialog("tv_gift_code"), "tv_receive_gift");
        Dialog first = AuthNameDialog.current.dialog;
        assertTrue(first.isShowing());
        // Ten minutes later the first dialog has closed and the prompt returns, by which time the
        // listener has run twice.
        advance(600_000);
        idleUntil("asked again", () -> !first.isShowing());
        click(waitForDialog("tv_gift_code"), "tv_receive_gift");
        Dialog again = AuthNameDialog.current.dialog;
        assertEquals(2, shown[0]);
        ((EditText) view(again, "et_name")).setText("李小明");
        ((EditText) view(again, "et_id_card")).setText(idCard("20150601"));
        click(again, "tv_submit");
        idleUntil("certified", () -> "1".equals(MMKVUtils.getUserInfo().is_cert));
        assertEquals(0, MMKVUtils.getUserInfo().is_adult);
        // One more hour for a certified minor ends in the exit dialog naming minors.
        advance(3600_000);
        assertTrue(text(waitForDialog("tv_exit"), "tv_msg").contains("未成年人"));
    }
}
