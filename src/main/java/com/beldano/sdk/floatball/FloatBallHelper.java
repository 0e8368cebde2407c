/*
 * Keeps one shared floating button and one web dialog. show attaches a 48dp image to the
 * activity's content view, where it can be dragged up and down and, when clicked, opens the
 * user-menu address from floatMenu with app id and token appended; hide detaches it and clears
 * showing. showWebDialog and webViewReLoad post their work to the main looper, so they can be
 * called from any thread. They share webDialog and webView, so a reload acts only on the dialog
 * that the last showWebDialog opened, and only while it is still showing.
 */
package com.beldano.sdk.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import java.util.Map;

import app.account.WebPageOpener;

/**
 * 悬浮球：贴在游戏画面左侧、可上下拖动的小球，点开是个人中心网页。菜单地址来自 SDK 配置 float_menu
 * （如 user、gift、kefu、minigame）。网页弹窗在资料变化（实名、绑定、改别名）后 webViewReLoad 刷新。
 */
public class FloatBallHelper {

    /**
     * Eager singleton; every caller of get shares ballView, showing, webDialog and webView.
     */
    private static final FloatBallHelper INSTANCE = new FloatBallHelper();

    /**
     * 悬浮球菜单：key → 地址（SDK 配置 float_menu）
     */
    public static volatile Map<String, String> floatMenu;

    /**
     * 点开悬浮球时打开的菜单
     */
    public static final String MENU_HOME = "user";

    /**
     * The ball currently built, or null after removeBall; show checks its context and parent to
     * avoid adding it twice.
     */
    public ImageView ballView;
    /**
     * 游戏要求显示悬浮球（回到前台时重新挂到当前画面）
     */
    public boolean showing;
    /**
     * Last dialog opened by showWebDialog; on each new open it is dismissed if showing and then
     * replaced.
     */
    public BaseDialog webDialog;
    /**
     * The dialog's view with id web_view, or null when no dialog was opened; webViewReLoad reloads
     * it.
     */
    public WebView webView;

    public static FloatBallHelper get() {
        return INSTANCE;
    }

    /**
     * @param key      菜单 key
     * @param withUser 是否带上当前用户的 token 等参数（小游戏等自己拼参数的传 false）
     * @return 地址，未配置时为 ""
     */
    public static String getUrl(String key, boolean withUser) {
        // Reads the volatile map once, so a concurrent replacement can't change it between the
        // null check and the lookup.
        Map<String, String> menu = floatMenu;
        String url = menu == null ? null : menu.get(key);
        // A missing menu, a missing key or an empty address all yield an empty string.
        if (Kits.Empty.check(url)) {
            return "";
        }
        if (!withUser) {
            return url;
        }
        // Joins with '&' when the address already has a query, else starts one with '?'; app id
        // and token are URL-encoded. Example: address a/u gives
        // a/u?app_id=…&token=…&sdk_version=3.3.2.
        return url + (url.contains("?") ? "&" : "?") + "app_id=" + HttpUtil.encode(Constants.APP_ID)
                + "&token=" + HttpUtil.encode(MMKVUtils.getToken()) + "&sdk_version=3.3.2";
    }

    /**
     * 把悬浮球挂到 activity 的画面上
     */
    @SuppressLint("ClickableViewAccessibility")
    public void show(Activity activity) {
        // Set before the checks below, so the request is kept even when this activity is gone or
        // has no content view.
        showing = true;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // Already attached to this very activity, so nothing is redone and repeated calls don't
        // stack balls.
        if (ballView != null && ballView.getContext() == activity && ballView.getParent() != null) {
            return;
        }
        // Detaches a ball left on another activity before a new one is built for this one.
        removeBall();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Ball side in pixels, e.g. 144 at density 3.
        int size = DensityUtil.dp2px(48);
        ballView = new ImageView(activity);
        // Uses the drawable named by Constants.LOGO_RES, or aw_logo when that name is empty.
        ballView.setImageResource(ResourceUtil.getDrawableId(activity, Kits.Empty.check(Constants.LOGO_RES) ? "aw_logo" : Constants.LOGO_RES));
        ballView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.TOP);
        // Starts a third of the way down; before the first layout the height is 0, so 120dp is
        // used instead. Example: a height of 1080 puts the top at 360.
        params.topMargin = content.getHeight() > 0 ? content.getHeight() / 3 : DensityUtil.dp2px(120);
        // The address is built at click time, so a token saved after show is still included.
        ballView.setOnClickListener(v -> showWebDialog(getUrl(MENU_HOME, true)));
        // 上下拖动；移动很小时当作点击
        final float[] down = new float[2];
        // down holds the raw Y and the top margin at touch-down; it is an array so the lambda can
        // update it.
        ballView.setOnTouchListener((v, event) -> {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    down[0] = event.getRawY();
                    down[1] = lp.topMargin;
                    // Returning false lets the view's own touch handling see the press, which is
                    // what fires the click listener.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dy = event.getRawY() - down[0];
                    // Movement up to 4dp is left to click handling. Example: down at raw Y 500
                    // with margin 300, then a move to 540, gives margin 340.
                    if (Math.abs(dy) > DensityUtil.dp2px(4)) {
                        // Largest margin that keeps the ball inside the parent; it is 0 when the
                        // parent is shorter than the ball.
                        int max = Math.max(0, ((ViewGroup) v.getParent()).getHeight() - v.getHeight());
                        lp.topMargin = (int) Math.min(Math.max(0, down[1] + dy), max);
                        v.setLayoutParams(lp);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        });
        content.addView(ballView, params);
    }

    /**
     * 取下悬浮球
     */
    public void hide() {
        showing = false;
        removeBall();
    }

    /**
     * Detaches the ball from whatever parent holds it and drops the reference; with no ball it
     * does nothing.
     */
    private void removeBall() {
        if (ballView != null) {
            if (ballView.getParent() instanceof ViewGroup) {
                ((ViewGroup) ballView.getParent()).removeView(ballView);
            }
            ballView = null;
        }
    }

    /**
     * 在网页弹窗中打开地址（可在任意线程调用）
     */
    public void showWebDialog(String url) {
        // Dialog creation and dismissal run on the main looper; the activity is read when the task
        // runs, not when it is posted.
        MainLooper.getInstance().post(() -> {
            Activity activity = AwSDK.mActivity;
            // Only one web dialog is kept: a visible one is closed before the new one replaces the
            // reference.
            if (webDialog != null && webDialog.isShowing()) {
                webDialog.dismiss();
            }
            webDialog = WebPageOpener.open(activity, url);
            webView = webDialog == null ? null : webDialog.findViewById(ResourceUtil.getId(activity, "web_view"));
        });
    }

    /**
     * 网页弹窗还开着时重新加载（用户资料已变）
     */
    public void webViewReLoad() {
        MainLooper.getInstance().post(() -> {
            // A closed or never-opened dialog makes this a no-op; nothing is reopened.
            if (webDialog != null && webDialog.isShowing() && webView != null) {
                LogTool.d("悬浮窗网页刷新");
                webView.reload();
            }
        });
    }
}
