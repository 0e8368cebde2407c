/*
 * Checks sharing from AwSDK. With no activity, text sharing does nothing. Once a WeChat package is
 * registered as installed, text, link and picture shares launch intents carrying the expected
 * WeChat extras, and text also goes to the clipboard. Douyin sharing toasts until a launchable
 * Douyin activity exists, then sends an image intent to that package. started() waits for the next
 * activity the application started and takes it.
 */
package com.beldano.sdk;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.aw.minsu.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Sharing to WeChat (installed on the device) through ShareHelper and WeChatLoginHelper; Douyin. */
@RunWith(RobolectricTestRunner.class)
public class AwSdkShareTest {

    @Test
    public void sharesReachWeChatAndDouyin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        AwSDK sdk = AwSDK.getInstance();
        // A null activity shares nothing, not even to the clipboard.
        sdk.shareText(null, "t", "c");
        assertFalse(clip.hasPrimaryClip());
        AppHost.server();
        MainActivity main = AppHost.startMain();
        // The WeChat SDK's own WX_APP_SIGNATURE is read by reflection, and a com.tencent.mm
        // package signed with it is installed, so WeChat counts as installed and the shares go
        // through.
        java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
        // Title and content are joined with a newline in both the intent and the clipboard.
        sdk.shareText(main, "标题", "内容");
        assertEquals("标题\n内容", started(app).getStringExtra("_wxtextobject_text"));
        assertEquals("标题\n内容", clip.getPrimaryClip().getItemAt(0).getText().toString());
        sdk.weChatShareUrl(main, "https://g.example/p", "来玩", "", 1);
        Intent url = started(app);
        assertEquals("https://g.example/p", url.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The scene argument 1 arrives as the request's scene extra; -1 is only the default for a
        // missing extra.
        assertEquals(1, url.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // A plain 300 by 200 bitmap is shared, and only the object type of the resulting intent is
        // checked.
        sdk.weChatSharePicture(main, android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888), null, 0);
        assertEquals("com.tencent.mm.sdk.openapi.WXImageObject", started(app).getStringExtra("_wxobject_identifier_"));

        // A temp file gives shareDY a real path to share.
        java.io.File pic = java.io.File.createTempFile("shot", ".png");
        java.util.ArrayList<String> files = new java.util.ArrayList<>(java.util.Collections.singletonList(pic.getPath()));
        sdk.shareDY(files, 0);
        // With no Douyin activity present, the share stops at the not-installed toast.
        AwSdkDataTest.toast(com.beldano.sdk.util.ResourceUtil.getString("aw_douyin_not_install"));
        android.content.ComponentName dy = new android.content.ComponentName(core.AwSdkImpl.DOUYIN_PACKAGE, "a.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dy);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity with a MAIN/LAUNCHER filter is added under DOUYIN_PACKAGE, after which the
        // same share goes through.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dy, launcher);
        sdk.shareDY(files, 0);
        Intent toDy = started(app);
        assertEquals(core.AwSdkImpl.DOUYIN_PACKAGE + " image/*", toDy.getPackage() + " " + toDy.getType());
    }

    private static Intent started(Application app) {
        AppHost.idleUntil("an app started", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
