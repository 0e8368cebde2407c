/*
 * Public entry point the game calls into: a singleton whose methods log the call and then hand the
 * work to a shared AwSdkImpl, post it through MainLooper, call account, share, reward or API
 * helpers directly, or store a listener in a public static volatile field. Those static listener
 * fields are the hand-off to AwSDKNotifier, which reads them later when results are delivered.
 * Several calls first check SplashAdDialog.splashFinished, BusyGuard or ApiService.baseUrl and
 * quietly return when that state is not ready, so calls made before setup completes do nothing.
 */
package com.beldano.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import app.net.ApiService;
import app.net.SdkApiFacade;

import app.http.ApiError;

import app.account.AuthNameDialog;
import app.account.DeleteAccountTipDialog;
import app.account.NoticeDialog;
import app.account.SplashAdDialog;
import app.account.SwitchAccountDialog;

import app.reward.AuthManager;
import app.reward.BusyGuard;
import app.reward.RewardAdManager;
import app.reward.ShareHelper;

import app.wechat.WeChatLoginHelper;

import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.BindWeChatListener;
import com.beldano.sdk.callback.CommunityVipInfoCallBack;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.ExchangeGamePropCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameIndentListener;
import com.beldano.sdk.callback.GameIssuedListener;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.RefreshTokenFailListener;
import com.beldano.sdk.callback.ShowAuthNameListener;
import com.beldano.sdk.callback.ShowIndulgeHintListener;
import com.beldano.sdk.callback.UserAuthListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;

import core.AwSdkImpl;

/**
 * Holds no instance state; every field is static, so the single instance from getInstance is only
 * a handle for calling methods.
 */
public class AwSDK {

    public static Application mApplication;

    public static Activity mActivity;

    public static ViewGroup parentLayout;

    /**
     * Volatile so that a value written by a setter is visible when a lambda posted by
     * AwSDKNotifier later reads it; each field holds only the latest listener, so setting one
     * replaces the previous one.
     */
    public static volatile LoginListener mLoginListener; // 登录回调
    public static volatile PayListener mPayListener; // 支付回调
    public static volatile PayFinishListener mPayFinishListener; // 支付完成后回调
    public static volatile DeviceCodeCallback deviceCodeCallback;

    public static volatile GameUserDataCallback gameUserDataCallback;
    public static volatile GameConfigDataCallback gameConfigDataCallback;
    public static volatile ExchangeGamePropCallback exchangeGamePropCallback;
    public static volatile UserAuthListener userAuthListener;
    public static volatile GameIssuedListener gameIssuedListener;
    public static volatile ShowAuthNameListener showAuthNameListener;
    public static volatile ShowIndulgeHintListener showIndulgeHintListener;
    public static volatile RefreshTokenFailListener refreshTokenFailListener;
    public static volatile AwPrivacyListener awPrivacyListener;
    public static volatile BindWeChatListener bindWeChatListener;
    public static volatile AwAdListener awAdListener;
    public static volatile CommunityVipInfoCallBack communityVipInfoCallBack;

    // SDK 实现
    private static final AwSdkImpl awSdkImpl = new AwSdkImpl();

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final AwSDK M_AW_SDK = new AwSDK();


    private AwSDK() {

    }

    public static AwSDK getInstance() {
        return M_AW_SDK;
    }

    /**
     * Unlike most setters here, this one does not write mLoginListener itself but passes the
     * listener to AwSdkImpl.
     */
    public void setLoginListener(LoginListener loginListener) {
        LogTool.w("aw_method");
        awSdkImpl.setLoginListener(loginListener);
    }

    public void setPayListener(PayListener payListener) {
        LogTool.w("aw_method");
        awSdkImpl.setPayListener(payListener);
    }

    /**
     * 初始化 Application
     */
    public void initApplication(Application application) {
        LogTool.w("aw_method");
        awSdkImpl.initApplication(application);
    }

    /**
     * 初始化，隐私政策结果通过 AwPrivacyListener 回调
     */
    public void init(Activity activity, AwPrivacyListener awPrivacyListener) {
        // Both arguments must be non-null, because this log line calls toString and getClass on
        // them before anything else runs.
        LogTool.w("aw_method" + awPrivacyListener.toString() + "  " + activity.getClass().getName());
        // The listener is stored before the init work is posted, so it is already in place when
        // AwSDKNotifier.notifyAwPrivacy reads it.
        AwSDK.awPrivacyListener = awPrivacyListener;
        // 初始化
        MainLooper.getInstance().post(() -> awSdkImpl.init(activity));

    }

    /**
     * 打开登录弹窗
     */
    public void startLogin() {
        LogTool.w("aw_method");
        // Both login entry points mark the splash config as loaded and then call the same
        // awSdkImpl.login; they differ only in adShowing, which is false here.
        SplashAdDialog.configLoaded = true;
        SplashAdDialog.adShowing = false;
        awSdkImpl.login();
    }

    /**
     * 闪电登录
     */
    public void fastLogin() {
        LogTool.w("aw_method");
        SplashAdDialog.configLoaded = true;
        // Setting adShowing to true is the only difference from startLogin.
        SplashAdDialog.adShowing = true;
        awSdkImpl.login();
    }


    /**
     * 上报日志使用的游戏id
     *
     * @param gameId 游戏id
     */
    public void setReportGameId(String gameId) {
        LogTool.w("aw_method reportGameId：" + gameId);
        // A null id is ignored, which leaves the previous Constants.REPORT_GAME_ID in place.
        if (gameId == null) {
            return;
        }
        Constants.REPORT_GAME_ID = gameId;
    }

    /**
     * main 页面启动后调用
     */
    public void enterGameMain() {
        LogTool.w("aw_method");
        // Same as the two-argument overload, called with an empty appId and loginToken.
        NoticeDialog.onEnterGameMain("", "");
    }

    public void enterGameMain(String appId, String loginToken) {
        LogTool.w("aw_method");
        NoticeDialog.onEnterGameMain(appId, loginToken);
    }


    /**
     * 支付
     */
    public void pay(PayData payData) {
        LogTool.w("aw_method");
        // When ClickUtils.isFastClick(1000) reports a repeat, the call is dropped with only a log
        // line, and no PayListener callback fires for it.
        if (ClickUtils.isFastClick(1000)) {
            LogTool.w("支付防爆点击");
            return;
        }
        // The payment is posted rather than run inline, so pay returns before any order work
        // starts.
        MainLooper.getInstance().post(() -> awSdkImpl.pay(payData));
    }


    /**
     * 登出
     */
    public void logout() {
        LogTool.w("aw_method");
        awSdkImpl.logout();
    }

    public void showSwitchAccountDialog() {
        LogTool.w("aw_method");
        SwitchAccountDialog.showSwitchAccountDialog();
    }


    /**
     * 退出
     */
    public void exit(Activity activity, ExitListener exitListener) {
        LogTool.w("aw_method");
        awSdkImpl.exit(activity, exitListener);
    }

    /**
     * 分享文字
     */
    public void shareText(Activity activity, String title, String content) {
        LogTool.w("aw_method");
        // Sharing needs ApiService.baseUrl to be set; until then this and the other share methods
        // only log and return.
        if (Kits.Empty.check(ApiService.baseUrl)) {
            LogTool.w("Api待初始化");
            return;
        }
        ShareHelper.shareText(activity, title, content);
    }

    /**
     * 分享图片
     */
    public void weChatSharePicture(Activity activity, Bitmap bitmap, String url, int shareScene) {
        LogTool.w("aw_method");
        if (Kits.Empty.check(ApiService.baseUrl)) {
            LogTool.w("Api待初始化！");
            return;
        }
        // A bitmap takes precedence over a url: with both given the url is ignored, and with
        // neither nothing is shared.
        if (bitmap == null && Kits.Empty.check(url)) {
            LogTool.w("Bitmap 和 url都为空！");
            return;
        }
        if (bitmap != null) {
            ShareHelper.shareBitmap(activity, bitmap, shareScene);
        } else {
            ShareHelper.sharePicture(activity, url, shareScene);
        }
    }

    /**
     * 分享网页
     */
    public void weChatShareUrl(Activity activity, String url, String title, String subImgUrl, int shareScene) {
        LogTool.w("aw_method");
        if (Kits.Empty.check(ApiService.baseUrl)) {
            LogTool.w("Api待初始化！");
            return;
        }
        ShareHelper.shareUrl(activity, url, title, subImgUrl, shareScene);
    }

    /**
     * Activity onCreate 调用
     */
    public void onCreate(Activity activity) {
        // The lifecycle forwards log at verbose level, unlike most methods here, and pass the
        // Activity straight to AwSdkImpl.
        LogTool.v("aw_method");
        awSdkImpl.onCreate(activity);
    }

    /**
     * Activity onStart 调用
     */
    public void onStart(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onStart(activity);
    }

    /**
     * Activity onRestart 调用
     */
    public void onRestart(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onRestart(activity);
    }

    /**
     * Activity onResume 调用
     */
    public void onResume(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onResume(activity);
    }

    /**
     * Activity onPause 调用
     */
    public void onPause(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onPause(activity);
    }

    /**
     * Activity onStop 调用
     */
    public void onStop(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onStop(activity);
    }

    /**
     * Activity onDestroy 调用
     */
    public void onDestroy(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onDestroy(activity);
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        LogTool.v("aw_dialog", "hasFocus:" + hasFocus);
        awSdkImpl.onWindowFocusChanged(hasFocus);
    }

    public void onNewIntent(Intent newIntent) {
        LogTool.v("aw_method");
        awSdkImpl.onNewIntent(newIntent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.w("aw_method");
        awSdkImpl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否是模拟器
     *
     * @return true：是模拟器
     */
    public boolean isEmulator(Activity activity) {
        LogTool.w("aw_method");
        return awSdkImpl.isEmulator(activity);
    }

    /**
     * 获取渠道 id
     */
    public String getChannelId() {
        LogTool.w("aw_method");
        // Always returns the fixed string "sdkaw"; getRealChannelId returns whatever
        // ChannelManage.channelId holds.
        return "sdkaw";
    }

    /**
     * 获取渠道 id
     */
    public String getRealChannelId() {
        LogTool.w("aw_method");
        return ChannelManage.channelId;
    }

    /**
     * 获取渠道 type
     */
    public String getChannelType() {
        LogTool.w("aw_method");
        return ChannelManage.channelType;
    }

    /**
     * Stores the callback without logging; AwSDKNotifier.notifyIMEI and notifyOAId read it when
     * device ids are delivered.
     */
    public void setDeviceCodeCallback(DeviceCodeCallback callback) {
        deviceCodeCallback = callback;
    }

    /**
     * 上报广告信息
     */
    public void adReport(AdReportData adReportData) {
        LogTool.w("aw_method");
        awSdkImpl.adReport(adReportData);
    }

    /**
     * 上报游戏信息
     */
    public void gameReport(GameReportData gameReportData) {
        LogTool.w("aw_method");
        awSdkImpl.gameReport(gameReportData);
    }


    /**
     * 存储用户游戏数据
     */
    public void saveUserGameData(String data) {
        LogTool.w("aw_method");
        awSdkImpl.saveUserGameData(data);
    }


    /**
     * Written straight into the static field that AwSDKNotifier.payFinishListener reads, not
     * passed to AwSdkImpl.
     */
    public void setPayFinishListener(PayFinishListener payFinishListener) {
        LogTool.w("aw_method");
        mPayFinishListener = payFinishListener;
    }

    //SDK 里 游戏通过此方法获取 数据
    public void getUserGameData(GameUserDataCallback gameUserDataCallback) {
        LogTool.w("aw_method");
        awSdkImpl.getUserGameData(gameUserDataCallback);
    }

    /**
     * 存储游戏配置
     *
     * @param configKey  配置建
     * @param configData 配置json
     */
    public void saveGameConfigData(String configKey, String configData) {
        LogTool.w("aw_method");
        awSdkImpl.saveGameConfigData(configKey, configData);
    }

    /**
     * 获取游戏配置
     *
     * @param configKey          配置Key
     * @param gameConfigCallback 回调
     */
    public void getGameConfigData(String configKey, GameConfigDataCallback gameConfigCallback) {
        LogTool.w("aw_method");
        awSdkImpl.getGameConfigData(configKey, gameConfigCallback);
    }

    /**
     * 物品兑换
     *
     * @param goodId 服务端的物品id
     */
    public void exchangeGameProp(String goodId, ExchangeGamePropCallback callback) {
        LogTool.w("aw_method");
        awSdkImpl.exchangeGameProp(goodId, callback);
    }

    /**
     * 显示悬浮球
     */
    public void showFloatBall() {
        LogTool.w("aw_method");
        // Showing and hiding the float ball are both posted through MainLooper rather than run
        // inline.
        MainLooper.getInstance().post(awSdkImpl::showFloatBall);
    }

    public void hintFloatBall() {
        LogTool.w("aw_method");
        MainLooper.getInstance().post(awSdkImpl::hintFloatBall);
    }

    /**
     * This and the setters below only store the listener; the matching AwSDKNotifier method reads
     * the field when its posted lambda runs, so a listener set after that point misses the event.
     */
    public void setUserAuthListener(UserAuthListener listener) {
        LogTool.w("aw_method");
        AwSDK.userAuthListener = listener;
    }

    public void setGameIssuedListener(GameIssuedListener gameIssuedListener) {
        LogTool.w("aw_method");
        AwSDK.gameIssuedListener = gameIssuedListener;
    }

    public void showAuthNameDialog() {
        LogTool.w("aw_method");
        AuthNameDialog.show();
    }

    public void setShowAuthNameListener(ShowAuthNameListener listener) {
        LogTool.w("aw_method");
        AwSDK.showAuthNameListener = listener;
    }

    public void setShowIndulgeHintListener(ShowIndulgeHintListener listener) {
        LogTool.w("aw_method");
        AwSDK.showIndulgeHintListener = listener;
    }

    public void indentCheck(String orderId, IndentCheckListener listener) {
        LogTool.w("aw_method");
        SdkApiFacade.checkIndent(orderId, listener);
    }

    public void setRefreshTokenFailListener(RefreshTokenFailListener listener) {
        LogTool.w("aw_method");
        AwSDK.refreshTokenFailListener = listener;
    }

    public void queryGameIndent(String apiIndentId, GameIndentListener listener) {
        LogTool.w("aw_method");
        // Result codes: 0 when the splash has not finished or the request fails, 1 when the
        // order's data.status is non-zero, 2 when the result or its data is null or status is 0.
        // For example, status 3 gives 1 and status 0 gives 2. The listener must be non-null.
        if (!SplashAdDialog.splashFinished) {
            listener.onResult(0);
            return;
        }
        SdkApiFacade.queryOrderByOutTradeNo(apiIndentId, new BaseHttpListener<IndentStatusBean>() {
            @Override
            public void onNext(IndentStatusBean result) {
                super.onNext(result);
                if (result != null && result.data != null && result.data.status != 0) {
                    listener.onResult(1);
                } else {
                    listener.onResult(2);
                }
            }

            @Override
            public void onFail(ApiError error) {
                listener.onResult(0);
            }
        });

    }

    public void applyAuthName(Activity activity, String userName, String cardNo) {
        LogTool.w("aw_method");
        // Returns silently, with no toast, until the splash has finished.
        if (!SplashAdDialog.splashFinished) {
            return;
        }

        // 前端检查是否合法
        if (!Kits.checkName(userName)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }

        // An invalid card number ends the call here without a toast from this method.
        if (!Kits.checkIdCard(cardNo, true)) {
            return;
        }

        SdkApiFacade.certifyRealName(activity, userName, cardNo, new BaseHttpListener<AuthNameBean>() {

            @Override
            public void onNext(AuthNameBean result) {
                super.onNext(result);

                // Only a response carrying data has an effect: the auth fields are saved to
                // AuthManager, the float ball web view is reloaded and a success toast is shown. A
                // null result or null data gives no feedback, and failures go to
                // BaseHttpListener's own onFail because it is not overridden here.
                if (result != null && result.data != null) {
                    AuthNameBean.DataBean authResultBean = result.data;
                    AuthManager.saveAuthResult(authResultBean.is_adult, authResultBean.sex, authResultBean.age,
                            authResultBean.birth_date, authResultBean.left_play_time, authResultBean.msg);

                    FloatBallHelper.get().webViewReLoad();
                    ToastUtil.toast(ResourceUtil.getString("aw_auth_success"));
                }
            }

        });
    }

    public void bindWeChat(BindWeChatListener listener) {
        LogTool.w("aw_method");
        // The listener is stored before the readiness checks, so it replaces the previous one even
        // when the call then returns early.
        bindWeChatListener = listener;
        if (!SplashAdDialog.splashFinished) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
            return;
        }
        if (BusyGuard.isBusy()) {
            return;
        }

        // With no WX_APP_ID configured, the authorize flow is launched through SdkApiFacade using
        // mActivity, which must already be set; otherwise WeChatLoginHelper handles the login.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkApiFacade.launchWeChatSimple(mActivity, "authorize");
        } else {
            WeChatLoginHelper.login();
        }
    }

    public void shareDY(ArrayList<String> paths, int type) {
        LogTool.w("aw_method");
        MainLooper.getInstance().post(() -> awSdkImpl.shareDY(paths, type));
    }

    public void showWebViewDialog(String url) {
        LogTool.w("aw_method");
        MainLooper.getInstance().post(() -> awSdkImpl.showWebViewDialog(url));
    }

    public void setAwAdListener(AwAdListener listener) {
        LogTool.w("aw_method");
        awAdListener = listener;
    }

    public void loadAd(Activity activity, String adUnitId, String adAppId, String ext) {
        LogTool.w("aw_method", adUnitId);
        // Both ad calls go to RewardAdManager.loadAd with the same fixed text argument; the
        // boolean is true here and false in showAd.
        RewardAdManager.loadAd(activity, adUnitId, adAppId, true, "体力");
    }

    public void showAd(Activity activity, String adUnitId, String adAppId, String ext) {
        LogTool.w("aw_method", adUnitId);
        RewardAdManager.loadAd(activity, adUnitId, adAppId, false, "体力");
    }

    public void showAgreementDialog(String url) {
        LogTool.w("aw_method");
        awSdkImpl.showAgreementDialog(url);
    }

    /**
     * 申请删除
     */
    public void accountDelete() {
        LogTool.w("aw_method");
        // When BusyGuard reports busy nothing is shown; otherwise a new DeleteAccountTipDialog is
        // created and shown through MainLooper.
        if (BusyGuard.isBusy()) {
            return;
        }
        MainLooper.getInstance().post(() -> (new DeleteAccountTipDialog()).show());
    }

    public void getCommunityVipInfo(CommunityVipInfoCallBack communityVipInfoCallBack) {
        LogTool.w("aw_method");
        // The callback is stored before the fetch starts; AwSDKNotifier.notifyCommunityVipInfo
        // reads this field, so a second call before delivery replaces the first caller's callback.
        AwSDK.communityVipInfoCallBack = communityVipInfoCallBack;
        SdkApiFacade.fetchCommunityVip();
    }
}
