/*
 * Runs the harder update paths in one test. A version check that cannot reach the server shows a
 * retry dialog. The retry finds a forced update (type 2), whose dialog has no cancel. A download
 * started over a half-saved file picks up its local part and, while the server stalls, opens a new
 * request before finishing.
 */
package app.account;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.download.DownloadDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import app.net.ApiService;
import app.net.SdkApiFacade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** Update rules: a failed check offers a retry; a forced update hides cancel; a stalled download resumes on a new request. */
@RunWith(RobolectricTestRunner.class)
public class UpdateStallTest extends UpdateCase {
    /**
     * Counts live threads that are inside serveStatic, that is, file requests the server is still
     * serving.
     */
    static long fileRequests() {
        return Thread.getAllStackTraces().values().stream()
                .filter(t -> Arrays.stream(t).anyMatch(f -> f.getMethodName().equals("serveStatic"))).count();
    }

    @Test
    public void failedCheckRetriesThenForcedUpdateResumesStalledDownload() throws Exception {
        s.updateType = 2;
        MainActivity main = startMain();
        // Version code 1 at login means no update, so notices are enabled. The newer version is
        // offered only to the explicit check below.
        s.latestVersionCode = 1;
        loginVisitor(main);
        idleUntil("no update", () -> NoticeDialog.noticeEnabled);
        s.latestVersionCode = 2;
        String base = ApiService.baseUrl;
        // Nothing listens on port 1, so this check fails and the retry dialog opens. The real base
        // URL is restored before retrying.
        ApiService.baseUrl = "http://127.0.0.1:1";
        SdkApiFacade.checkVersion();
        Dialog retry = waitForDialog("tv_regain");
        ApiService.baseUrl = base;
        click(retry, "tv_regain");
        Dialog d = waitForDialog("tv_update");
        assertEquals(View.GONE, view(d, "tv_cancel").getVisibility());

        byte[] whole = new URL(s.getBaseUrl() + "/files/game.apk").openStream().readAllBytes();
        apk.getParentFile().mkdirs();
        // Writes the first half of the apk and a progress record of half its size, so the download
        // resumes at 50%.
        Files.write(apk.toPath(), Arrays.copyOf(whole, whole.length / 2));
        ProgressBean part = new ProgressBean();
        part.setFileName(apk.getName());
        part.setUrl(s.getBaseUrl() + "/files/game.apk");
        part.setPath(apk.getAbsolutePath());
        part.setProgress(whole.length / 2);
        part.setSize(whole.length);
        new DownloadDbHelper(main).saveProgress(part);
        // While this thread holds the server's monitor, the server sends no further data. The
        // download therefore makes no progress and after 5 s opens a second request, and
        // fileRequests counts both.
        synchronized (s) {
            click(d, "tv_update");
            ProgressBar bar = view(d, "pb_download");
            idleUntil("the local part shown", () -> bar.getProgress() > 0);
            assertEquals(50, bar.getProgress(), 1);
            idleUntil("a new request after 5 s without progress", () -> fileRequests() >= 2);
        }
        assertInstalled(main, d);
    }
}
