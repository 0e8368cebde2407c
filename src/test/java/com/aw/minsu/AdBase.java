package com.aw.minsu;

import com.alibaba.fastjson.JSON;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppHost;

/** Reward ad scenarios: ad ids from the server config, fill from the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdBase {
    MainActivity main;

    void start(String adIds, String... fill) {
        AppHost.server().configOverrides.put("ad_ids", JSON.parseObject(adIds));
        GMMediationAdSdk.availableAdUnits.addAll(java.util.Arrays.asList(fill));
        main = AppHost.startMain();
        AppHost.advance(3000);
    }

    /** playTapVideo("a3","p9") and the result it sends to the game. */
    String play() {
        int n = AppHost.unity("rewardVideoAdResult").size();
        main.playTapVideo("a3", "p9");
        AppHost.idleUntil("the ad result", () -> AppHost.unity("rewardVideoAdResult").size() > n);
        return AppHost.unity("rewardVideoAdResult").get(n);
    }
}
