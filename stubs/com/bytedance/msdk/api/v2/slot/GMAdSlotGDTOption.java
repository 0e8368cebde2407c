// Stand-in for the ad mediation SDK (com.bytedance.msdk, not served): per-request options for the GDT
// network; the stand-in takes no settings from it.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotGDTOption {
    public static class Builder {
        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
