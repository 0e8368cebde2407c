// Stand-in for the emulator detection library com.snail.antifake.jni.EmulatorDetectUtil (not
// served; the real one probes natively): a plain check of the android.os.Build properties that
// emulator images set. Robolectric's "robolectric" values are not an emulator by these rules.
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

public class EmulatorDetectUtil {

    /**
     * true when the Build properties are those of an emulator image.
     */
    public static boolean a(Context context) {
        return isEmulatorBuild(Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND,
                Build.DEVICE, Build.PRODUCT, Build.HARDWARE);
    }

    static boolean isEmulatorBuild(String fingerprint, String model, String manufacturer, String brand,
                                   String device, String product, String hardware) {
        fingerprint = nullToEmpty(fingerprint);
        model = nullToEmpty(model);
        product = nullToEmpty(product);
        hardware = nullToEmpty(hardware);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
                || nullToEmpty(manufacturer).contains("Genymotion")
                || (nullToEmpty(brand).startsWith("generic") && nullToEmpty(device).startsWith("generic"))
                || product.equals("sdk")
                || product.equals("google_sdk")
                || product.equals("sdk_x86")
                || product.equals("vbox86p")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu");
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
