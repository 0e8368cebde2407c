/*
 * Sends Alipay through the H5 path by limiting the server's pay types to the two H5 ones. The pay
 * opens the server's h5pay page in a WebView, and that page creates an Alipay order and shows its
 * waiting text. Closing the page is reported to the game as a cancel followed by a finish.
 */
package app.account;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.beldano.sdk.AwSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.net.SdkApiFacade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

/** H5: the server pay page makes the order; the closed page ends as a cancel. */
@RunWith(RobolectricTestRunner.class)
public class H5PayTest extends PayBase {
    @Test
    public void h5OrderOpensServerPageAndClosedPageIsCancel() throws Exception {
        certify();
        s.payTypes.clear();
        // Only PAY_H5_ALIPAY and PAY_H5_WEIXIN are offered, so the Alipay row leads to the H5
        // page.
        s.payTypes.addAll(Arrays.asList("PAY_H5_ALIPAY", "PAY_H5_WEIXIN"));
        Dialog d = pay("6", "H1");
        go(d, "rl_alipay");
        Dialog page = waitForDialog("web_view");
        String url = shadowOf((WebView) view(page, "web_view")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(s.getBaseUrl() + "/page/h5pay?"));
        // The loaded URL is fetched again over HTTP to read the page HTML, which must contain
        // "等待支付".
        String html = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("等待支付"));
        // Opening the page is enough for the server to hold order H1 with channel alipay.
        assertEquals("alipay", s.order("H1").getString("channel"));
        click(page, "iv_close");
        idleUntil("cancel", () -> unity("OnPayCancel").contains("H1") && unity("OnPayFinish").size() > 0);
    }
}
