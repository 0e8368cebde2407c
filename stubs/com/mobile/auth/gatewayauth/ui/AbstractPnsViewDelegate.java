// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth, not served): told when a registered xml layout
// has been inflated into the auth page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
