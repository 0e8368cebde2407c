package com.aw.minsu;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** After init the first preload fills the configured unit; playTapVideo rewards the game. */
public class RewardAdTest extends AdBase {
    @Test
    public void loadedAdRewardsGame() {
        start("{\"default\":\"rv_a\"}", "rv_a");
        assertEquals("a3_p9_1", play());
    }
}
