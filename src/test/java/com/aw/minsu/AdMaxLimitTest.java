package com.aw.minsu;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import org.junit.Test;

import support.AppHost;

import static org.junit.Assert.assertEquals;

/** errorMaxLimit: after 100 failed loads in all, no play round retries any more. */
public class AdMaxLimitTest extends AdBase {
    @Test
    public void noRetryPastMaxLimit() {
        start("{\"default\":\"rv_a\"}");
        for (int i = 0; i < 50; i++) {
            AppHost.advance(3000);
            play();
        }
        GMMediationAdSdk.availableAdUnits.add("rv_a");
        AppHost.advance(3000);
        assertEquals("a3_p9_0", play());
    }
}
