// Stand-in for the ad mediation SDK (com.bytedance.msdk, not served): the SDK entry and the stand-in's
// registry. initialize succeeds when the config carries an app id, and the mediation config is then
// loaded at once (with configLoadsLater, on the main looper). Which ad units can fill is set by the
// test/host in availableAdUnits; a load for any other unit fails with AdError.ERROR_CODE_NO_AD.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GMMediationAdSdk {
    private static final String TAG = "GMMediationAdSdk";

    /**
     * Ad unit ids that have an ad to fill (stand-in switch).
     */
    public static final Set<String> availableAdUnits = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The mediation config loads on the main looper after initialize, as over a network (stand-in switch).
     */
    public static volatile boolean configLoadsLater;

    private static volatile boolean configLoaded;
    private static final List<GMSettingConfigCallback> configCallbacks = new ArrayList<>();

    public static void initialize(Context context, GMAdConfig adConfig) {
        if (context == null || adConfig == null || adConfig.getAppId() == null || adConfig.getAppId().trim().isEmpty()) {
            Log.e(TAG, "initialize failed: no app id");
            return;
        }
        Log.d(TAG, "initialize appId=" + adConfig.getAppId() + " appName=" + adConfig.getAppName());
        if (configLoadsLater) {
            new Handler(Looper.getMainLooper()).post(GMMediationAdSdk::loadConfig);
        } else {
            loadConfig();
        }
    }

    static void loadConfig() {
        List<GMSettingConfigCallback> waiting;
        synchronized (configCallbacks) {
            configLoaded = true;
            waiting = new ArrayList<>(configCallbacks);
            configCallbacks.clear();
        }
        for (GMSettingConfigCallback callback : waiting) {
            postConfigLoad(callback);
        }
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    /**
     * The callback is told on the main looper once the config has loaded (at once when it has).
     */
    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        synchronized (configCallbacks) {
            if (!configLoaded) {
                configCallbacks.add(callback);
                return;
            }
        }
        postConfigLoad(callback);
    }

    static void postConfigLoad(final GMSettingConfigCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.configLoad();
            }
        });
    }
}
