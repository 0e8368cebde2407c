// Stand-in for the carrier one-key login SDK. A layout inflated at the top of the auth page.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {
    public int layoutId;
    public AbstractPnsViewDelegate delegate;

    public static class Builder {
        private final AuthRegisterXmlConfig config = new AuthRegisterXmlConfig();

        public Builder setLayout(int id, AbstractPnsViewDelegate d) { config.layoutId = id; config.delegate = d; return this; }

        public AuthRegisterXmlConfig build() { return config; }
    }
}
