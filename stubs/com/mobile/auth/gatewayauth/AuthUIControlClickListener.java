// Stand-in for the carrier one-key login SDK. Codes: 700000 back, 700002 login button, 700003 privacy box.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
