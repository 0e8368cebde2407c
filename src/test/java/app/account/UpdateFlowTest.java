/*
 * After a visitor login, a non-forced update (type 1) brings up the update dialog with its title,
 * message and a visible cancel, and pressing update downloads and installs. A second update prompt
 * with notice_mode 1 then opens no new dialog.
 */
package app.account;

import android.app.Dialog;
import android.view.View;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.bean.CheckVersionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static support.AppHost.*;

/** Version check after login, update dialog, apk download from the stand-in and install; no reminder within notice_mode days. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest extends UpdateCase {
    @Test
    public void newerVersionShowsUpdateAndDownloads() throws Exception {
        s.updateType = 1;
        MainActivity main = startMain();
        loginVisitor(main);
        Dialog d = waitForDialog("tv_update");
        // The message carries the new version name and the current version code, 1.
        assertEquals("发现新版本 v1.0.1（当前版本号 1）", text(d, "tv_msg"));
        assertTrue(text(d, "tv_title").endsWith("v1.0.1"));
        assertEquals(View.VISIBLE, view(d, "tv_cancel").getVisibility());
        click(d, "tv_update");
        assertInstalled(main, d);

        CheckVersionBean.DataBean remind = new CheckVersionBean.DataBean();
        remind.update_url = s.getBaseUrl() + "/files/game.apk";
        remind.notice_mode = 1;
        // With notice_mode 1 there is no reminder within a day of the last one, so the latest
        // dialog is still d.
        UpdateDialog.showUpdateDialog(remind);
        assertSame(d, ShadowDialog.getLatestDialog());
    }
}
