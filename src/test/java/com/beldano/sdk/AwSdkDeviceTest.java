/*
 * Checks device facts that AwSDK hands the game. A two-slot phone's IMEIs reach the
 * DeviceCodeCallback once MainActivity has started. The emulator check turns true when the
 * hardware name is changed, and the channel ids read as fixed values.
 */
package com.beldano.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.beldano.sdk.callback.DeviceCodeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import support.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device facts the game asks for: IMEIs after the privacy step, emulator check, channel ids. */
@RunWith(RobolectricTestRunner.class)
public class AwSdkDeviceTest {

    @Test
    public void deviceCodesEmulatorAndChannel() {
        AppHost.server();
        // The telephony shadow is set to two slots with one IMEI each before startup, so the
        // callback has both to report.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setImei(0, "860000000000011");
        shadowOf(tm).setImei(1, "860000000000029");
        String[] got = new String[1];
        AwSDK sdk = AwSDK.getInstance();
        // The callback is set before startMain, and the IMEIs arrive only after startup, so the
        // test waits for them.
        sdk.setDeviceCodeCallback(new DeviceCodeCallback() {
            public void onResultIMEI(String imei, String imei2) {
                got[0] = imei + "," + imei2;
            }

            public void onResultOAId(String oaid) {
            }
        });
        AppHost.startMain();
        AppHost.idleUntil("IMEI", () -> got[0] != null);
        assertEquals("860000000000011,860000000000029", got[0]);

        assertFalse(sdk.isEmulator(AwSDK.mActivity));
        // Setting the hardware name to ranchu alone turns isEmulator true.
        ShadowBuild.setHardware("ranchu");
        assertTrue(sdk.isEmulator(AwSDK.mActivity));
        // The three ids are joined into one string so a single assert shows them all.
        assertEquals("sdkaw 10001 official", sdk.getChannelId() + " " + sdk.getRealChannelId() + " " + sdk.getChannelType());
    }
}
