/*
 * Wraps one static IWXAPI registered under Constants.WX_APP_ID for login, binding, sharing and
 * mini programs. Each action first calls ready(), which registers again when the app id has
 * changed and checks that WeChat is installed. Auth without an app id instead calls
 * SdkApiFacade.launchWeChatSimple with the state as its tag. The state "login" or "authorize"
 * comes back to WXEntryActivity, which chooses login or binding by it. Shares build a
 * WXMediaMessage and go through send().
 */
package app.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import app.net.SdkApiFacade;
import app.reward.BusyGuard;
import app.reward.ShareHelper;

/**
 * 微信 OpenSDK：登录 / 绑定授权、分享、打开小程序。没有微信 AppId 时先经 SdkApiFacade.launchWeChat* 向服务端获取，
 * 取到后回到这里。授权结果由 com.aw.sdk.wxapi.WXEntryActivity 收到。
 */
public class WeChatLoginHelper {

    /**
     * These values return in SendAuth.Resp.state; WXEntryActivity treats only STATE_AUTHORIZE as
     * binding and any other state as login.
     */
    public static final String STATE_LOGIN = "login";
    public static final String STATE_AUTHORIZE = "authorize";

    /**
     * Null until prepare first runs; registeredAppId records which app id the current api was made
     * for.
     */
    public static IWXAPI api;
    public static String registeredAppId;

    /**
     * 待分享的文字（ShareHelper.shareText 放入）
     */
    public static String shareTextContent = "";

    /**
     * 用 Constants.WX_APP_ID 注册微信
     */
    public static void prepare(Activity activity) {
        // The application context is used, with AwSDK.mApplication as the fallback when activity
        // is null.
        Context context = activity != null ? activity.getApplicationContext() : AwSDK.mApplication;
        // A new api is made only when there is none or the app id has changed since registration;
        // Objects.equals also treats two nulls as equal.
        if (api != null && java.util.Objects.equals(Constants.WX_APP_ID, registeredAppId)) {
            return;
        }
        api = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
        registeredAppId = Constants.WX_APP_ID;
        LogTool.d("微信注册：" + Constants.WX_APP_ID);
    }

    /**
     * 微信登录。已登录且没有打开登录界面时（AwSDK.bindWeChat 在已有 AppId 时也走这里）是给当前账号绑定微信
     */
    public static void login() {
        // With a saved token and no picker showing, this is a bind for the current account;
        // otherwise it is a login.
        boolean loggedIn = !Kits.Empty.check(MMKVUtils.getToken()) && !BusyGuard.pickerShown;
        sendAuth(loggedIn ? STATE_AUTHORIZE : STATE_LOGIN);
    }

    /**
     * 微信授权绑定到当前账号
     */
    public static void authorize() {
        sendAuth(STATE_AUTHORIZE);
    }

    public static void sendAuth(String state) {
        Activity activity = AwSDK.mActivity;
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            // 先取 AppId，取到后按 state 再回到 login / authorize
            SdkApiFacade.launchWeChatSimple(activity, state);
            return;
        }
        if (!ready(activity)) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The userinfo scope asks WeChat for a code that the login or bind call then uses.
        req.scope = "snsapi_userinfo";
        req.state = state;
        boolean sent = api.sendReq(req);
        LogTool.d("微信授权请求 " + state + "：" + sent);
    }

    /**
     * 分享 ShareHelper 放入的文字
     */
    public static void shareText() {
        if (!ready(AwSDK.mActivity)) {
            return;
        }
        // Text always goes to the chat scene; this method takes no scene.
        WXTextObject textObject = new WXTextObject(shareTextContent);
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = shareTextContent;
        send(msg, "text", SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * @param shareScene 0 好友，1 朋友圈
     */
    public static void sharePicture(Bitmap bitmap, int shareScene) {
        if (bitmap == null || !ready(AwSDK.mActivity)) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is made from the same bitmap that is shared.
        msg.thumbData = thumb(bitmap);
        send(msg, "img", shareScene);
    }

    /**
     * @param url        网页地址
     * @param title      标题
     * @param thumbUrl   缩略图地址，可为空
     * @param shareScene 0 好友，1 朋友圈
     */
    public static void shareUrl(String url, String title, String thumbUrl, int shareScene) {
        if (!ready(AwSDK.mActivity)) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject(url);
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = title;
        // Without a thumbnail URL the page is sent at once. With one, the image is downloaded on a
        // network thread and the page is sent from the main thread, without a thumbnail if the
        // download fails.
        if (Kits.Empty.check(thumbUrl)) {
            send(msg, "webpage", shareScene);
            return;
        }
        AppExecutors.getInstance().networkIO().execute(() -> {
            Bitmap bitmap = ShareHelper.loadBitmap(thumbUrl);
            MainLooper.getInstance().post(() -> {
                if (bitmap != null) {
                    msg.thumbData = thumb(bitmap);
                }
                send(msg, "webpage", shareScene);
            });
        });
    }

    /**
     * 打开微信小程序
     *
     * @param userName        小程序原始 id
     * @param path            页面路径，可为空
     * @param miniProgramType 0 正式版，1 开发版，2 体验版
     */
    public static void startMiniProgram(String userName, String path, int miniProgramType) {
        if (!ready(AwSDK.mActivity)) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = miniProgramType;
        api.sendReq(req);
    }

    /**
     * 注册过且装了微信
     */
    public static boolean ready(Activity activity) {
        // prepare runs first, so api is set before the install check uses it.
        prepare(activity);
        if (!api.isWXAppInstalled()) {
            ToastUtil.toast(ResourceUtil.getString("aw_wechat_not_install"));
            return false;
        }
        return true;
    }

    public static void send(WXMediaMessage msg, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type plus the current millis gives each send its own transaction, e.g. "img"
        // followed by the time.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = api.sendReq(req);
        LogTool.d("微信分享 " + type + "：" + sent);
    }

    /**
     * 缩略图：150 像素宽高，微信限制 32K
     */
    public static byte[] thumb(Bitmap bitmap) {
        // Scaled to 150x150 whatever the aspect ratio, so non-square images are stretched, then
        // encoded as JPEG at quality 85.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
