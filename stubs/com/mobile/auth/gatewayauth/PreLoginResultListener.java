// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth, not served): result of the number pre-fetch.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    /**
     * @param vendor carrier of the SIM, e.g. CMCC
     */
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
