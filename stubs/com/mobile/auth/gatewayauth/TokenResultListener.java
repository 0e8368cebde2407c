// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth, not served): results of the environment
// check, the auth page and the token, each as TokenRet JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
