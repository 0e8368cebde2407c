// Stand-in for the ad mediation SDK (com.bytedance.msdk, not served): price facts of a shown ad.
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    private final String adNetworkPlatformName;
    private final String preEcpm;

    public GMAdEcpmInfo(String adNetworkPlatformName, String preEcpm) {
        this.adNetworkPlatformName = adNetworkPlatformName;
        this.preEcpm = preEcpm;
    }

    public String getAdNetworkPlatformName() {
        return adNetworkPlatformName;
    }

    /**
     * eCPM of the shown ad, in cents per thousand.
     */
    public String getPreEcpm() {
        return preEcpm;
    }
}
