// Stand-in for the ad mediation SDK (com.bytedance.msdk, not served): per-request options for the Baidu
// network; the stand-in takes no settings from it.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBaiduOption {
    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
