// Stand-in for the carrier one-key login SDK. Results as JSON {code, msg, token}.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
