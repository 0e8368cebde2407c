package com.aw.minsu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** An ad id missing from the server config fails the load even though the unit has fill. */
public class AdMissingIdTest extends AdBase {
    @Test
    public void missingIdFailsLoad() {
        start("{\"other\":\"rv_a\"}", "rv_a");
        assertEquals("a3_p9_0", play());
        assertEquals("暂时没有广告，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }
}
