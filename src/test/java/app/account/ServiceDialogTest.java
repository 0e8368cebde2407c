/*
 * Opens the customer-service dialog twice. With the server's contact config, the QQ and phone rows
 * show their numbers, the empty WeChat row is hidden, and tapping the phone number starts a tel:
 * intent. After the config is refetched without kefu, showing the dialog gives only a toast.
 */
package app.account;

import android.app.Dialog;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service dialog shows the server's contacts; empty rows hidden; no config → toast (one start per JVM). */
@RunWith(RobolectricTestRunner.class)
public class ServiceDialogTest {

    @Test
    public void showsConfiguredNumbersHidesEmptyRowAndToastsWithoutConfig() {
        StubServer server = AppHost.server();
        // An empty WeChat contact makes the wx row GONE.
        server.kefuWeixin = "";
        AppHost.startMain();
        new ServiceDialog().showDialog(AwSDK.mActivity);
        Dialog d = AppHost.waitForDialog("tv_qq_number");
        assertEquals("800012345", AppHost.text(d, "tv_qq_number"));
        assertEquals("400-800-1234", AppHost.text(d, "tv_phone_number"));
        assertEquals(View.VISIBLE, AppHost.view(d, "phone").getVisibility());
        assertEquals(View.GONE, AppHost.view(d, "wx").getVisibility());
        AppHost.click(d, "tv_phone_number");
        assertEquals("tel:400-800-1234", shadowOf(AwSDK.mActivity).getNextStartedActivity().getDataString());
        server.configOverrides.put("kefu", null);
        // Refetches the SDK config so that the null kefu override clears Constants.KEFU_BEAN
        // before the second showDialog.
        app.reward.SdkConfigApi.requestSdkConfig(false, null);
        AppHost.idleUntil("config without kefu", () -> com.beldano.sdk.Constants.KEFU_BEAN == null);
        new ServiceDialog().showDialog(AwSDK.mActivity);
        String hint = ResourceUtil.getString("aw_not_has_server_msg");
        AppHost.idleUntil("toast", () -> hint.equals(ShadowToast.getTextOfLatestToast()));
    }
}
