/*
 * Opens a mini game URL with the user id and session token appended, keeping at most one such page
 * in the static field. With auto set, the notice popup follows once the page closes, or right away
 * if no page opened.
 */
package app.account;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MainLooper;


/**
 * 小游戏弹窗：进入游戏主界面后自动弹出一次（悬浮球配置了 minigame 地址时）。
 */
public class MiniGameDialog {

    /**
     * 本次运行是否还可以自动弹出；弹出过一次后关闭
     */
    public static volatile boolean enabled = true;
    public static BaseDialog dialog;

    /**
     * @param url          小游戏地址
     * @param userId       游戏传入的用户标识
     * @param sessionToken 游戏传入的登录 token
     * @param auto         自动弹出：关闭后继续进入游戏后的弹窗流程（公告等）
     */
    public static void show(String url, String userId, String sessionToken, boolean auto) {
        if (Kits.Empty.check(url)) {
            return;
        }
        // enabled is cleared before posting, even if the page later fails to open.
        enabled = false;
        // Both values are URL-encoded. The separator is "&" when url already contains "?",
        // otherwise "?".
        String fullUrl = url + (url.contains("?") ? "&" : "?")
                + "uid=" + HttpUtil.encode(userId) + "&session_token=" + HttpUtil.encode(sessionToken);
        // 可在游戏线程调用，弹窗在主线程建立
        MainLooper.getInstance().post(() -> {
            Activity activity = AwSDK.mActivity;
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = WebPageOpener.open(activity, fullUrl);
            // With auto set, the notice popup runs either on dismiss or immediately when open
            // returned null, so the after-login sequence goes on either way.
            if (auto && dialog != null) {
                dialog.setOnDismissListener(d -> NoticeDialog.tryShowPopup());
            } else if (auto) {
                NoticeDialog.tryShowPopup();
            }
        });
    }
}
