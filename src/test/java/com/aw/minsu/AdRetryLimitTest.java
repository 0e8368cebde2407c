package com.aw.minsu;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import support.AppHost;

import static org.junit.Assert.assertEquals;

/** requestAgainLimit: one retry per round; a play without a loaded ad (none loaded, or the last one failed to play) starts a new round. */
public class AdRetryLimitTest extends AdBase {
    @Test
    public void oneRetryPerRound() {
        start("{\"default\":\"rv_a\"}");
        AppHost.advance(3000);
        GMMediationAdSdk.availableAdUnits.add("rv_a");
        AppHost.advance(9000);
        assertEquals("a3_p9_0", play());
        assertEquals("暂时没有广告，请稍后再试！", ShadowToast.getTextOfLatestToast());
        AppHost.advance(3000);
        assertEquals("a3_p9_1", play());
        AppHost.advance(3000);
        GMRewardAd.failNextShow = true;
        assertEquals("a3_p9_0", play());
        assertEquals("观看广告未完成！", ShadowToast.getTextOfLatestToast());
        GMMediationAdSdk.availableAdUnits.remove("rv_a");
        assertEquals("a3_p9_0", play());
        GMMediationAdSdk.availableAdUnits.add("rv_a");
        AppHost.advance(3000);
        assertEquals("a3_p9_1", play());
    }
}
