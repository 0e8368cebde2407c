/*
 * Checks two things on a visitor login. With simulators disallowed on the server and emulator
 * hardware reported, a blocking dialog appears. Then AwSDK.exit's dialog reports cancel without
 * ending the process, and on confirm it reports success, kills the process and finishes the
 * activity. The listener keeps its answers in order in heard.
 */
package app.account;

import android.os.Process;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.callback.ExitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static support.AppHost.*;

/** The emulator block after login, and AwSDK.exit's dialog (cancel, then confirm ends the process). */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void forbiddenEmulatorIsBlockedAndExitDialogAnswersTheGame() {
        server().allowSimulator = 0;
        MainActivity main = startMain();
        // The hardware is set to "goldfish" after startMain and before Login, so the check made at
        // login sees it.
        ShadowBuild.setHardware("goldfish");
        main.Login();
        loginVisitor(main);
        // The block is a tv_exit dialog that has no tv_msg view.
        assertNull(view(waitForDialog("tv_exit"), "tv_msg"));

        List<String> heard = new ArrayList<>();
        ExitListener listener = new ExitListener() {
            public void onSuccess() { heard.add("success"); }
            public void onCancel() { heard.add("cancel"); }
        };
        AwSDK.getInstance().exit(main, listener);
        click(waitForDialog("tv_cancel"), "tv_cancel");
        // After cancel only "cancel" has been heard and this process id is not marked as killed.
        assertEquals(List.of("cancel"), heard);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        AwSDK.getInstance().exit(main, listener);
        click(waitForDialog("tv_confirm"), "tv_confirm");
        // Confirming adds "success" after the earlier "cancel", marks the process killed and
        // leaves main finishing.
        assertEquals(List.of("cancel", "success"), heard);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
    }
}
