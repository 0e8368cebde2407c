// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth, not served): a view the app adds to the auth
// page body (its own LayoutParams place it).
package com.mobile.auth.gatewayauth;

import android.view.View;

public class AuthRegisterViewConfig {
    public View view;
    public int rootViewId;

    public static class Builder {
        private final AuthRegisterViewConfig config = new AuthRegisterViewConfig();

        public Builder setView(View view) {
            config.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            config.rootViewId = rootViewId;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return config;
        }
    }
}
