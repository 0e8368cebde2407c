/*
 * Base for the update tests. Before each test the StubServer offers version 1.0.1 (code 2),
 * external storage reads as mounted, and the package manager knows the apk's archive info and
 * allows installs. assertInstalled then checks the end state a finished download must reach.
 */
package app.account;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.aw.minsu.MainActivity;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.download.DownloadDbHelper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** The update's host part: a newer version on the stand-in, mounted storage, the apk's archive info and install permission. */
abstract class UpdateCase {
    StubServer s;
    File apk;

    @Before
    public void setUp() {
        s = server();
        s.latestVersionCode = 2;
        s.latestVersionName = "1.0.1";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path where the downloaded apk is expected. A subclass also writes a partial copy
        // here.
        apk = new File(Environment.getExternalStorageDirectory(), "awsdk/download/game_1.0.1.apk");
        // Registers archive info for this path, so that reading package info from the apk file
        // succeeds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), new PackageInfo());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** The download ends with the apk whole, its record complete and the installer started. */
    void assertInstalled(MainActivity main, Dialog d) throws Exception {
        // The download counts as done when the update button shows the install text. By then the
        // percent layout is hidden.
        idleUntil("the download", () -> text(d, "tv_update").equals(UpdateDialog.goInstallText));
        assertEquals(View.GONE, view(d, "layout_percent").getVisibility());
        ProgressBean p = new DownloadDbHelper(main).findProgressByFileName("game_1.0.1.apk");
        // The saved record counts every byte as downloaded. The file on disk has that size and
        // opens as a zip holding classes.dex.
        assertEquals(p.getSize(), p.getProgress());
        assertEquals(p.getSize(), apk.length());
        assertNotNull(new ZipFile(apk).getEntry("classes.dex"));
        Intent install = shadowOf(main).getNextStartedActivity();
        // The next activity started is the installer, given the apk MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
