/*
 * Entry points for sharing to WeChat. Each public share method calls a SdkApiFacade.launchWeChat*
 * method with a tag ("share_text", "share_picture" or "share_url"). Text is first stored in
 * WeChatLoginHelper.shareTextContent and copied to the clipboard. Network pictures are downloaded
 * on a network thread and then shared as a bitmap from the main thread.
 */
package app.reward;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.net.SdkApiFacade;
import app.wechat.WeChatLoginHelper;

/**
 * 分享到微信：文字、图片（Bitmap 或网络图片）、网页。先取微信 AppId（SdkApiFacade.launchWeChat*），再由
 * WeChatLoginHelper 发给微信。
 */
public class ShareHelper {

    /**
     * 分享文字：文字先复制到剪贴板（没有微信 AppId 时只能打开微信让用户粘贴）
     */
    public static void shareText(Activity activity, String title, String content) {
        // Both parts joined by a newline when both are present, otherwise whichever is non-empty;
        // e.g. title "A" with empty content gives "A", and two empty parts give an empty text that
        // stops here.
        String text = Kits.Empty.check(title) ? content : (Kits.Empty.check(content) ? title : title + "\n" + content);
        if (Kits.Empty.check(text)) {
            LogTool.w("分享内容为空");
            return;
        }
        // Stored before launching so that WeChatLoginHelper.shareText can read it once WeChat is
        // reached.
        WeChatLoginHelper.shareTextContent = text;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the copy and the toast are skipped, but sharing still goes
        // ahead.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
            ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
        }
        SdkApiFacade.launchWeChatSimple(activity, "share_text");
    }

    public static void shareBitmap(Activity activity, Bitmap bitmap, int shareScene) {
        SdkApiFacade.launchWeChatWithBitmap(activity, "share_picture", bitmap, shareScene);
    }

    /**
     * 分享网络图片：后台下载成 Bitmap 后按 Bitmap 分享
     */
    public static void sharePicture(Activity activity, String url, int shareScene) {
        // The blocking download runs on the network executor, and its outcome is posted to the
        // main looper for the toast or the share.
        AppExecutors.getInstance().networkIO().execute(() -> {
            Bitmap bitmap = loadBitmap(url);
            MainLooper.getInstance().post(() -> {
                if (bitmap == null) {
                    ToastUtil.toast(ResourceUtil.getString("aw_share_picture_fail"));
                    return;
                }
                shareBitmap(activity, bitmap, shareScene);
            });
        });
    }

    /**
     * 分享网页
     *
     * @param subImgUrl 缩略图地址，可为空
     */
    public static void shareUrl(Activity activity, String url, String title, String subImgUrl, int shareScene) {
        SdkApiFacade.launchWeChatWithUrl(activity, "share_url", url, title, subImgUrl, shareScene);
    }

    /**
     * 在当前线程下载图片，失败为 null
     */
    public static Bitmap loadBitmap(String url) {
        // A null or empty URL returns null without opening a connection.
        if (Kits.Empty.check(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait up to 15 seconds before failing into the catch block.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                // decodeStream yields null for data it cannot decode, so callers see null for that
                // case too.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogTool.e("图片下载失败：" + url + " " + e.getMessage());
            return null;
        } finally {
            // This runs on every path, including the early returns inside the try.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
