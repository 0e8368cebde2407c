// Stand-in for the carrier one-key login SDK; only the privacy box's first state is kept.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * Only setPrivacyState is kept in this stub; every other setter ignores its value, unlike the SDK,
 * which applies each setting to the auth page.
 */
public class AuthUIConfig {
    public boolean privacyState;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setPrivacyState(boolean v) { config.privacyState = v; return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int base, int color) { return this; }
        public Builder setNavHidden(boolean v) { return this; }
        public Builder setLogoHidden(boolean v) { return this; }
        public Builder setSwitchAccHidden(boolean v) { return this; }
        public Builder setLogBtnToastHidden(boolean v) { return this; }
        public Builder setPrivacyOffsetY(int v) { return this; }
        public Builder setWebNavColor(int v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setNumberSizeDp(int v) { return this; }
        public Builder setNumberColor(int v) { return this; }
        public Builder setLogBtnWidth(int v) { return this; }
        public Builder setLogBtnMarginLeftAndRight(int v) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setLogBtnTextSizeDp(int v) { return this; }
        public Builder setLogBtnText(String v) { return this; }
        public Builder setLogBtnBackgroundPath(String v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setSloganTextSizeDp(int v) { return this; }
        public Builder setVendorPrivacyPrefix(String v) { return this; }
        public Builder setVendorPrivacySuffix(String v) { return this; }
        public Builder setDialogWidth(int v) { return this; }
        public Builder setDialogHeight(int v) { return this; }
        public Builder setScreenOrientation(int v) { return this; }
        public Builder setUncheckedImgDrawable(Drawable d) { return this; }
        public Builder setCheckedImgDrawable(Drawable d) { return this; }

        public AuthUIConfig create() { return config; }
    }
}
