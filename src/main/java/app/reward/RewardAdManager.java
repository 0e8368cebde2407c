/*
 * Loads and shows rewarded video ads through the mediation ad SDK, keeping one loaded ad and its
 * code id, level and place in static fields shared by all callers. loadAd is the entry point: it
 * initializes the SDK through initSdk when needed, waits for the SDK's remote config and maps the
 * level to a code id from Constants.CONFIG_AD_IDS. It then either reuses the loaded ad or loads a
 * new one. playRewardAd attaches the playback listener and shows the ad, and terminal playback
 * events clear the cached state through resetState. Outcomes are forwarded through the report and
 * notify wrappers to AwSDK.awAdListener when one is set.
 */
package app.reward;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.util.List;
import java.util.Map;

/**
 * 激励视频广告缓存管理器
 */
public class RewardAdManager {
    /**
     * Set after a successful initialize. Later initSdk calls then skip the permission request and
     * only report init success.
     */
    public static boolean initialized;

    /**
     * Set by waitForConfig once the SDK's remote config is available. Until then, loadAd defers
     * itself into a config callback.
     */
    public static boolean configReady;

    /**
     * The shared ad object. It is replaced when the requested code id differs and set to null by
     * clearState.
     */
    public static GMRewardAd rewardAd;

    /**
     * Code id of the loaded ad, compared with the level's code id to decide whether the loaded ad
     * can be reused.
     */
    public static String adId;

    /**
     * Holds the lastLevel passed to loadAd, not the level used for the lookup; reportEcpm parses
     * it as an integer.
     */
    public static String level;

    public static String adPlace;

    /**
     * True from a successful load until resetState; playRewardAd shows nothing while it is false.
     */
    public static boolean adLoaded;

    public static void initWithDefaults() {
        // With an empty level, initSdk initializes and reports but loads no ad.
        initSdk(null, "", "", false, "");
    }

    /**
     * 申请手机状态权限后初始化聚合广告sdk
     */
    public static void initSdk(final Activity activity, final String level, final String lastLevel, final boolean cache, final String adPlace) {
        final String appId = Kits.Package.getAppMetaData("AW_CHANNEL_AD_APP_ID");
        // A missing app id, or one equal to "0", ends here with a load failure rather than an init
        // failure.
        if (Kits.Empty.check(appId) || appId.equals("0")) {
            reportLoadFailed("");
            return;
        }

        // Once initialized, only init success is reported and no level is loaded here. loadAd
        // reaches this method only before initialization.
        if(initialized){
            notifyInitSuccess();
        }else{
            // The permission is requested through AwSDK.mActivity rather than the activity
            // argument, and the grant callback proceeds without checking isAll.
            XXPermissions.with(AwSDK.mActivity).permission("android.permission.READ_PHONE_STATE").request(new OnPermission() {

                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    try {
                        String appName;
                        Application context = AwSDK.mApplication;
                        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        // The app label read from the package manager becomes the app name in the
                        // SDK config.
                        appName = (String) context.getApplicationContext().getPackageManager()
                                .getApplicationLabel(info);
                        GMMediationAdSdk.initialize(context, buildConfig(appId, appName));
                        initialized = true;
                        //监听聚合广告sdk的config配置加载状态
                        prepareConfig();
                        reportInitSuccess();
                        LogTool.d("");
                        //当激励中无针对此广告位的缓存时，会触发加载。否则，会直接调用回调
                        if(!Kits.Empty.check(level)){
                            // Re-enters loadAd, which now passes the initialization check but may
                            // still have to wait for the config.
                            loadAd(activity, level, lastLevel,cache,adPlace);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        LogTool.e(e);
                        reportLoadFailed("");
                    }
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    // A refused permission reports init failure. initialized stays false, so the
                    // next loadAd asks for the permission again.
                    reportInitFailed("用户没有授权");
                }
            });
        }
    }

    public static void waitForConfig() {
        // When the config is not there yet, configReady changes only in the registered callback.
        if (GMMediationAdSdk.configLoadSuccess()) {
            LogTool.d("load ad 当前config配置存在，直接加载广告");
            configReady = true;
        } else {
            LogTool.e("load ad 当前config配置不存在，正在请求config配置....");
            GMMediationAdSdk.registerConfigCallback(() -> {
                LogTool.e("load ad 在config 回调中可以加载广告");
                configReady = true;
            });
        }
    }

    public static void prepareConfig() {
        waitForConfig();
    }

    public static GMAdConfig buildConfig(String appId, String appName) {
        return createConfig(appId, appName);
    }

    public static GMAdConfig createConfig(String appId, String appName) {
        // Builds the SDK config from the app id and label, with debug logging on and network test
        // mode off.
        return new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(appName)
                .setDebug(true)
                .setOpenAdnTest(false)//关闭adn测试模式
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false)
                        .setTitleBarTheme(1)
                        .setAllowShowNotify(true)//允许sdk展示通知栏提示
                        .setAllowShowPageWhenScreenLock(true) //是否允许锁屏时展示广告
                        .setDirectDownloadNetworkType(4, 5)//允许直接下载的网络状态集合
                        .setIsUseTextureView(false)//不使用TextureView控件播放视频
                        .setNeedClearTaskReset()
                        .setKeywords("")
                        .build())
                .build();
    }

    /**
     * 缓存激励视频
     * @param activity 页面
     * @param level 等级
     * @param lastLevel 加载成功后记录的等级
     * @param cache 是否缓存
     * @param adPlace 广告位置
     */
    public static void loadAd(final Activity activity, final String level, final String lastLevel,boolean cache,final String adPlace) {
        //1.检查等级
        if (Kits.Empty.check(level)) {
            // A level is required because it is the key into Constants.CONFIG_AD_IDS.
            reportLoadFailed("");
            return;
        }
        //2.检查本地sdk 是否初始化
        if (!initialized) {//检查本地sdk 是否初始化
            // Hands over to initSdk, which calls loadAd again with the same arguments once the
            // permission is granted.
            initSdk(activity, level, lastLevel, cache, adPlace);
            return;
        }
        //3.广告管理后台中拉取的配置存在，还在加载时等它加载完再加载广告
        if (!configReady) {
            // The callback replays this call with the same arguments when the config arrives.
            GMMediationAdSdk.registerConfigCallback(() -> loadAd(activity, level, lastLevel, cache, adPlace));
            return;
        }
        //4.广告位信息列表
        if(Kits.Empty.check(Constants.CONFIG_AD_IDS)){
            reportLoadFailed("");
            return;
        }
        // For example, a level of "3" selects whatever code id it maps to, and a level with no
        // mapping fails the load.
        String codeId = Constants.CONFIG_AD_IDS.get(level);
        if(Kits.Empty.check(codeId)){
            reportLoadFailed("");
            return;
        }
        //已有同一广告位的缓存
        if(rewardAd != null && !Kits.Empty.check(RewardAdManager.adId) && RewardAdManager.adId.equals(codeId) && adLoaded){
            //仅缓存时，直接回调加载成功
            if(cache){
                notifyLoadSuccess();
                return;
            }
            //展示激励视频
            playRewardAd(activity,adPlace);
            return;
        }

        // A new ad object is built when none exists or the stored code id names another unit. When
        // the stored id is empty, the existing object is reused for the load.
        if (rewardAd == null || (!Kits.Empty.check(RewardAdManager.adId) && !RewardAdManager.adId.equals(codeId))) {
            rewardAd = new GMRewardAd(activity, codeId);
        }

        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        String userId = "";
        // The account is sent as the user id when present; otherwise an empty id is sent.
        if (userInfo != null && !Kits.Empty.check(userInfo.account)) {
            userId = userInfo.account;
        }
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                        .setMuted(true)
                        .setVolume(0.5f)
                        .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build()) //优量汇的个性化设置
                        .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())//百度广告的个性化设置
                        .setRewardName("")
                        .setRewardAmount(3)
                        .setUserID(userId)
                        .setOrientation(Constants.IS_LANDSCAPE?2:1)
                        .build();
        rewardAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                LogTool.d("");
                // Recording the code id, lastLevel and place here lets a later loadAd for the same
                // level reuse this ad and gives reportEcpm its values.
                RewardAdManager.setAdId(codeId);
                RewardAdManager.setLevel(lastLevel);
                RewardAdManager.setAdPlace(adPlace);
                RewardAdManager.setAdLoaded(true);
                //加载成功回调
                reportLoadSuccess();
                // A cache-only load stops after reporting success; any other load shows the ad
                // right away.
                if(cache){
                    return;
                }
                showRewardAd(activity,adPlace);
            }

            @Override
            public void onRewardVideoCached() {
                LogTool.d("onRewardVideoCached");
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                LogTool.d(""+adError.code+"---->" +adError.message + "----> adid:" + codeId);
                // A failed load also clears any previously cached ad, so the next request starts
                // from scratch.
                resetState();
                reportLoadFailed(adError.message);
            }
        });
        LogTool.d("");
    }

    public static void playRewardAd(Activity activity, String adPlace) {
        // When no ad is loaded or the SDK says the ad is not ready, nothing happens and no
        // listener is told.
        if (adLoaded && rewardAd.isReady()) {
            rewardAd.setRewardAdListener(new GMRewardedAdListener() {
                @Override
                public void onRewardedAdShow() {
                    LogTool.d("onRewardedAdShow");
                    //视频开始展示
                    reportVideoStart();
                }

                @Override
                public void onRewardedAdShowFail(AdError error) {
                    //视频播放发生错误
                    LogTool.d("onVideoError: Code:" + error.code + "---- Error:" + error.message);
                    reportVideoError(error.message);
                    resetState();
                }

                @Override
                public void onRewardClick() {
                    //视频点击回调
                    LogTool.d("onRewardClick");

                }

                @Override
                public void onRewardedAdClosed() {
                    //视频关闭回调
                    LogTool.d("onRewardedAdClosed");
                    reportVideoClosed();
                    // Each terminal event clears the state so that the next loadAd builds a new ad
                    // object; clearing again after verification has no further effect.
                    resetState();
                }

                @Override
                public void onVideoComplete() {
                    //视频播放完成
                    LogTool.d("onVideoComplete");
                }

                @Override
                public void onVideoError() {
                    LogTool.d("");
                    reportVideoError("");
                    resetState();
                }

                @Override
                public void onRewardVerify(RewardItem rewardItem) {
                    LogTool.d("onRewardVerify");
                    //发放激励回调
                    reportEcpm();
                    reportRewardVerify();
                    resetState();
                }

                @Override
                public void onSkippedVideo() {
                    LogTool.d("onSkippedVideo");
                    // A skip clears the state without notifying the app listener.
                    resetState();
                }
            });

            rewardAd.showRewardAd(activity);
            LogTool.d("");
        }
    }

    public static void resetState() {
        clearState();
    }

    /**
     * Saves an event with the showing network's eCPM data when available, plus the ad place and
     * the level. Any exception, such as parseInt throwing on a non-numeric level, is logged and
     * the event is dropped.
     */
    public static void reportEcpm() {
        try {
            if (rewardAd != null) {
                EventData.EventsBean bean = new EventData.EventsBean();
                bean.event = "";
                Map<String, Object> properties = bean.properties;
                if (rewardAd.getShowEcpm() != null) {
                    GMAdEcpmInfo showEcpm = rewardAd.getShowEcpm();
                    LogTool.d("" + showEcpm.getPreEcpm());
                    LogTool.d("" + showEcpm.getAdNetworkPlatformName());
                    properties.put("", showEcpm.getPreEcpm());
                    properties.put("", showEcpm.getAdNetworkPlatformName());
                }
                properties.put("ad_place", adPlace);
                properties.put("level", Integer.parseInt(level));
                MMKVUtils.saveEventData(bean);
            }else{
                LogTool.d("mRewardVideoAd = null ------>" + adPlace);
            }
        } catch (Exception ignore) {
            LogTool.d("report empm error");
        }
    }

    /**
     * Leaves initialized and configReady unchanged, so later loads skip SDK setup and the config
     * wait.
     */
    public static void clearState() {
        rewardAd = null;
        adId = "";
        level = "";
        adPlace = "";
        adLoaded = false;
    }

    /**
     * Each setter returns the value it just stored.
     */
    public static boolean setInitialized(boolean value) {
        initialized = value;
        return initialized;
    }

    public static String setLevel(String value){
        level = value;
        return level;
    }

    public static String getLevel() {
        return level;
    }

    public static String setAdId(String value){
        adId = value;
        return adId;
    }

    public static String getAdPlace() {
        return adPlace;
    }

    public static String setAdPlace(String value) {
        adPlace = value;
        return adPlace;
    }

    public static boolean setAdLoaded(boolean value){
        adLoaded = value;
        return adLoaded;
    }

    public static void showRewardAd(Activity activity, String adPlace) {
        playRewardAd(activity, adPlace);
    }

    /**
     * The report methods only delegate to the matching notify method.
     */
    public static void reportInitSuccess() {
        notifyInitSuccess();
    }

    public static void reportInitFailed(String reason) {
        notifyInitFailed(reason);
    }

    public static void reportLoadSuccess() {
        notifyLoadSuccess();
    }

    public static void reportLoadFailed(String reason) {
        notifyLoadFailed(reason);
    }

    public static void reportVideoStart() {
        notifyVideoStart();
    }

    public static void reportVideoError(String message) {
        notifyVideoError(message);
    }

    public static void reportRewardVerify() {
        notifyRewardVerify();
    }

    public static void reportVideoClosed() {
        notifyVideoClosed();
    }

    /**
     * Each notify method logs and forwards to AwSDK.awAdListener only when a listener is
     * registered.
     */
    public static void notifyInitSuccess() {
        LogTool.d("callInitSuccess:");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.initSuccess();
        }
    }

    public static void notifyInitFailed(String reason) {
        LogTool.d("callInitFailed:" + reason);
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.initFailed(reason);
        }
    }

    public static void notifyLoadSuccess() {
        LogTool.d("callLoadSuccess:");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.loadSuccess();
        }
    }

    public static void notifyLoadFailed(String reason) {
        LogTool.d("callLoadFailed:" + reason);
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.loadFailed(reason);
        }
    }

    public static void notifyVideoStart() {
        LogTool.d("callVideoStart()");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onVideoStart();
        }
    }

    public static void notifyVideoError(String message) {
        LogTool.d("callVideoError:" + message);
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onVideoError(message);
        }
    }

    public static void notifyRewardVerify() {
        LogTool.d("callRewardVerify()");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onRewardVerify();
        }
    }

    public static void notifyVideoClosed() {
        LogTool.d("callVideoClose()");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onVideoClosed();
        }
    }
}
