package com.aw.minsu;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 刘海屏（挂孔屏）检测
 */
public class LiuHaiUtil {

    /**
     * 1 when the display has a cutout, else 0. From API 28 the window insets of the attached
     * decor view tell it; before the window is attached, the display's own cutout (API 29+) is
     * used. Below API 28 there is no cutout API, so 0.
     */
    public static int checkNotchScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        DisplayCutout cutout = null;
        if (activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                cutout = insets.getDisplayCutout();
            }
        }
        if (cutout == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            if (display != null) {
                cutout = display.getCutout();
            }
        }
        if (cutout == null) {
            return 0;
        }
        // A cutout object with no bounding rects does not take screen space.
        return cutout.getBoundingRects().isEmpty() ? 0 : 1;
    }
}
