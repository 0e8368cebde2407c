// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth, not served): the SDK's log switch.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
