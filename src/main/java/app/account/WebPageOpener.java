/*
 * Shows a web page in a full-screen dialog holding a WebView, with JavaScript and DOM storage on.
 * http and https links load inside the WebView; any other scheme is handed to the system as a view
 * intent. The back key steps back through the page history and leaves the dialog to close only
 * when there is none. open returns the dialog, or null when the url is empty or the activity is
 * destroyed, so callers must check for null.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * 打开网页（协议、隐私政策、H5 支付页）：在带 WebView 的弹窗中显示。
 */
public class WebPageOpener {

    /**
     * @return 显示网页的弹窗；未打开时为 null
     */
    public static BaseDialog open(Activity activity, String url) {
        if (Kits.Empty.check(url)) {
            ToastUtil.toast(ResourceUtil.getString("aw_web_page_url_empty"));
            return null;
        }
        if (ContextUtil.isDestroy(activity)) {
            LogTool.e("WebPageOpener: activity is destroyed");
            return null;
        }
        // A one-slot array lets the close-button lambda reach the dialog that build() has not
        // returned yet; a plain local variable could not be read inside the lambda before it is
        // assigned.
        final BaseDialog[] holder = new BaseDialog[1];
        holder[0] = new BaseDialog.Builder(activity, "aw_dialog_web_page", WebPageOpener.class.getName())
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> holder[0].dismiss())
                .build();
        holder[0].show();
        final BaseDialog webDialog = holder[0];
        WebView webView = webDialog.findViewById(ResourceUtil.getId(activity, "web_view"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets the WebView load the link itself.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                // alipays://、weixin:// 等链接交给对应的应用
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    LogTool.e("无法打开链接：" + link);
                }
                // true in both cases, so the WebView never tries to load a non-http link, even
                // when no app could open it.
                return true;
            }
        });
        // 返回键先回退网页，不能回退时关闭弹窗
        webDialog.setOnKeyListener((d, keyCode, event) -> {
            // Only ACTION_UP is handled, so one press goes back one page and not two; returning
            // false leaves the key to the dialog's own back handling, which closes it.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
        // Loading starts only after the client is set, so links followed from the first page
        // already go through it.
        webView.loadUrl(url);
        return webDialog;
    }
}
