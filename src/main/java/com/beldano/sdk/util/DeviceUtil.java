/*
 * Reads the package name, Android ID and Wi-Fi MAC address, using the SDK's application context or
 * else its activity. Each method returns a fallback value instead of null.
 */
package com.beldano.sdk.util;

import android.content.Context;
import android.provider.Settings;

import com.beldano.sdk.AwSDK;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class DeviceUtil {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    private static Context context() {
        return AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
    }

    public static String getPackageName() {
        Context context = context();
        return context == null ? "" : context.getPackageName();
    }

    public static String getAndroidId() {
        Context context = context();
        if (context == null) {
            return "";
        }
        // Settings may return null; that becomes an empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * wlan0 的 MAC 地址，取不到时为 02:00:00:00:00:00
     */
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is used, compared without regard to case.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    // An empty hardware address stops the scan and leads to the default.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two uppercase hex digits, joined by colons; negative bytes
                    // format as unsigned.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure while listing the interfaces is logged and the default is returned.
            LogTool.e("getMac: " + e.getMessage());
        }
        return DEFAULT_MAC;
    }
}
