// Stand-in for the ad mediation SDK (com.bytedance.msdk, not served): the SDK settings given to
// GMMediationAdSdk.initialize; the stand-in uses the app id and name only.
package com.bytedance.msdk.api.v2;

public class GMAdConfig {
    private String appId;
    private String appName;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public static class Builder {
        private final GMAdConfig config = new GMAdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setOpenAdnTest(boolean openAdnTest) {
            return this;
        }

        public Builder setPangleOption(GMPangleOption pangleOption) {
            return this;
        }

        public GMAdConfig build() {
            return config;
        }
    }
}
