package com.aw.minsu;

import com.alibaba.fastjson.JSON;
import com.beldano.sdk.AwSDK;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.reward.RewardAdManager;
import support.AppHost;

import static org.junit.Assert.assertEquals;

/** An ad asked for before the ad SDK is initialised loads once init and its config are done, with the level and place asked for. */
public class AdBeforeInitTest extends AdBase {
    @Test
    public void adAskedBeforeInitLoadsWithItsLevelAndPlace() {
        AppHost.server().configOverrides.put("ad_ids", JSON.parseObject("{\"default\":\"rv_a\"}"));
        GMMediationAdSdk.availableAdUnits.add("rv_a");
        GMMediationAdSdk.configLoadsLater = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitForDialog("tv_agree");
        AwSDK.getInstance().loadAd(splash, "default", "1", "");
        AppHost.idleUntil("the ad loaded", () -> RewardAdManager.adLoaded);
        assertEquals("1", RewardAdManager.getLevel());
        assertEquals("体力", RewardAdManager.getAdPlace());
    }
}
