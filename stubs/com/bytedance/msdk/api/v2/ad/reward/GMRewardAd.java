// Stand-in for the ad mediation SDK (com.bytedance.msdk, not served): one reward video ad unit. A load
// succeeds on the main looper when the SDK is initialised with its config and the unit is in
// GMMediationAdSdk.availableAdUnits, else the fail callback gets an AdError. Showing a ready ad tells
// the listener onRewardedAdShow, onRewardVerify and onRewardedAdClosed in that order on the main
// looper; an ad plays once. With failNextShow the next show fails (onRewardedAdShowFail) instead.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class GMRewardAd {
    private static final String TAG = "GMRewardAd";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The next show fails as a video that cannot play (stand-in switch).
     */
    public static volatile boolean failNextShow;

    private final String adUnitId;
    private GMRewardedAdListener listener;
    private volatile boolean loaded;
    private volatile boolean shown;
    private GMAdEcpmInfo showEcpm;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotRewardVideo slot, final GMRewardedAdLoadCallback callback) {
        loaded = false;
        shown = false;
        showEcpm = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = null;
                if (!GMMediationAdSdk.configLoadSuccess()) {
                    error = new AdError(AdError.ERROR_CODE_NOT_INIT, "sdk not initialized");
                } else if (!GMMediationAdSdk.availableAdUnits.contains(adUnitId)) {
                    error = new AdError(AdError.ERROR_CODE_NO_AD, "no ad fill for " + adUnitId);
                }
                if (error != null) {
                    Log.d(TAG, "load failed " + error.message);
                    callback.onRewardVideoLoadFail(error);
                    return;
                }
                loaded = true;
                Log.d(TAG, "loaded " + adUnitId);
                callback.onRewardVideoAdLoad();
                callback.onRewardVideoCached();
            }
        });
    }

    /**
     * A loaded ad that has not been shown yet.
     */
    public boolean isReady() {
        return loaded && !shown;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity showActivity) {
        final GMRewardedAdListener l = listener;
        if (!isReady() || showActivity == null || failNextShow) {
            failNextShow = false;
            final AdError error = new AdError(AdError.ERROR_CODE_NOT_READY, "ad not ready");
            Log.d(TAG, "show failed " + error.message);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onRewardedAdShowFail(error);
                }
            });
            return;
        }
        shown = true;
        showEcpm = new GMAdEcpmInfo("pangle", "0");
        Log.d(TAG, "show " + adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedAdShow();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onRewardVerify(new RewardItem());
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedAdClosed();
            }
        });
    }

    /**
     * Price facts of the shown ad; null before it is shown.
     */
    public GMAdEcpmInfo getShowEcpm() {
        return showEcpm;
    }
}
