/*
 * Implements the SDK's public calls on top of static state held in AwSDK, Constants and
 * ChannelManage. init reads manifest metadata into those fields and asks the server for
 * configuration. The lifecycle callbacks keep AwSDK.mActivity pointing at the current screen, and
 * most later calls act on that activity. Login, payment, logout and the data calls hand off to
 * BusyGuard, SdkApiFacade and ApiService. The logged-in calls share userParams, which reads the
 * saved token and stops with a toast when there is none. Result callbacks passed in are stored on
 * AwSDK before the request; the responses are passed to AwSDKNotifier.
 */
package core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.ExchangeGamePropCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SplashTimingUtil;
import com.beldano.sdk.util.ToastUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.account.ExitGameDialog;
import app.account.SplashAdDialog;
import app.account.WebPageOpener;
import app.http.ApiError;
import app.http.RxSchedulers;
import app.net.ApiService;
import app.net.SdkApiFacade;
import app.reward.BusyGuard;
import app.reward.OneKeyLogin;
import app.reward.RewardAdManager;
import app.reward.SdkConfigApi;
import app.rollmsg.RollMsgStore;

/**
 * AwSDK 的实现：初始化（清单配置、SDK 配置、隐私步骤）、登录、支付、登出、退出、生命周期、上报、游戏数据、
 * 悬浮球、分享抖音、网页弹窗。
 */
public class AwSdkImpl {

    /**
     * Used both to check that Douyin is installed and to address the share intent to that app
     * alone.
     */
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    public void setLoginListener(LoginListener loginListener) {
        AwSDK.mLoginListener = loginListener;
    }

    public void setPayListener(PayListener payListener) {
        AwSDK.mPayListener = payListener;
    }

    public void initApplication(Application application) {
        AwSDK.mApplication = application;
    }

    /**
     * 读清单配置，向服务端取 SDK 配置；配置到手后 SdkConfigApi 继续隐私步骤（首次启动弹隐私协议）。
     */
    public void init(Activity activity) {
        AwSDK.mActivity = activity;
        // init may run without initApplication; the application is then taken from the activity.
        if (AwSDK.mApplication == null) {
            AwSDK.mApplication = activity.getApplication();
        }
        Constants.APP_ID = Kits.Package.getAppMetaData("AW_APP_ID");
        Constants.APP_KEY = Kits.Package.getAppMetaData("AW_APP_KEY");
        ChannelManage.channelId = Kits.Package.getAppMetaData("AW_CHANNEL_ID");
        ChannelManage.channelType = Kits.Package.getAppMetaData("AW_CHANNEL_TYPE");
        String serverUrl = Kits.Package.getAppMetaData("AW_SERVER_URL");
        if (!Kits.Empty.check(serverUrl)) {
            // A trailing slash is stripped, so a value ending in "/api/" becomes "/api". Absent
            // metadata leaves the existing base URL in place.
            ApiService.baseUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        }
        // Orientation is read from the activity passed in, and read again in onCreate.
        Constants.IS_LANDSCAPE = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LogTool.w("SDK 初始化 app_id:" + Constants.APP_ID + " channel:" + ChannelManage.channelId + " server:" + ApiService.baseUrl);

        // 同意隐私协议（无论由谁通知）时先完成 SDK 自己的后续初始化，且只把第一次同意交给游戏
        final AwPrivacyListener gameListener = AwSDK.awPrivacyListener;
        // The wrapper is installed only when the game set a privacy listener before init. Without
        // one, this code path never calls onPrivacyAgreed.
        if (gameListener != null) {
            final AtomicBoolean agreed = new AtomicBoolean(false);
            AwSDK.awPrivacyListener = new AwPrivacyListener() {
                @Override
                public void onAgree() {
                    // getAndSet makes only the first agreement count, so a second notification
                    // neither re-initializes ads nor calls the game twice. onReject is forwarded
                    // every time.
                    if (agreed.getAndSet(true)) {
                        return;
                    }
                    onPrivacyAgreed();
                    gameListener.onAgree();
                }

                @Override
                public void onReject() {
                    gameListener.onReject();
                }
            };
        }
        SdkConfigApi.requestSdkConfig(false, null);
    }

    /**
     * 隐私已同意：初始化聚合广告（结果经 AwAdListener 到 AdManager）和一键登录
     */
    public void onPrivacyAgreed() {
        LogTool.d("隐私协议已同意，初始化广告与一键登录");
        // Ads are initialized before one-key login starts; both run on the calling thread.
        RewardAdManager.initWithDefaults();
        OneKeyLogin.startOneKeyLogin();
    }

    /**
     * 登录：闪屏没结束时先走闪屏（fastLogin 时显示开屏广告），结束后 BusyGuard.onSplashFinished 再登录；
     * 已保存的用户自动登录，否则打开服务端配置的登录方式。
     */
    public void login() {
        // splashFinished is static, so once it is set every later login goes straight to
        // BusyGuard.
        if (SplashAdDialog.splashFinished) {
            BusyGuard.startLogin();
            return;
        }
        // Set before the early return below, so a login requested while the timing dialog is up is
        // still recorded.
        BusyGuard.loginPending = true;
        if (SplashTimingUtil.mDialog != null && SplashTimingUtil.mDialog.isShowing()) {
            // 开屏广告显示中，关闭后继续
            return;
        }
        // Three cases: the timing dialog showing returns above; adShowing starts SplashAdDialog;
        // otherwise the splash is marked finished and BusyGuard continues at once.
        if (SplashAdDialog.adShowing) {
            // 有广告时显示，关闭后（或没有广告时立即）标记闪屏结束并回到 BusyGuard
            SplashAdDialog.start();
        } else {
            SplashAdDialog.splashFinished = true;
            BusyGuard.onSplashFinished();
        }
    }

    public void pay(PayData payData) {
        // A call made while BusyGuard reports busy is dropped, with no callback to the game.
        if (BusyGuard.isBusy()) {
            return;
        }
        // The progress dialog is not closed in this method.
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        SdkApiFacade.fetchPayConfig(payData);
    }

    /**
     * 游戏登出：服务端登出后清掉本地用户，回调 onLogout(0)
     */
    public void logout() {
        SdkApiFacade.logout(0);
    }

    public void exit(Activity activity, ExitListener exitListener) {
        new ExitGameDialog().show(activity, exitListener);
    }

    public void onCreate(Activity activity) {
        AwSDK.mActivity = activity;
        if (AwSDK.mApplication == null) {
            AwSDK.mApplication = activity.getApplication();
        }
        // Recomputed for each created activity, so a screen opened in the other orientation
        // updates IS_LANDSCAPE.
        Constants.IS_LANDSCAPE = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void onStart(Activity activity) {
        AwSDK.mActivity = activity;
    }

    public void onRestart(Activity activity) {
        LogTool.v("回到前台：" + activity.getClass().getSimpleName());
        AwSDK.mActivity = activity;
    }

    /**
     * 回到前台：悬浮球和滚动消息挂回当前画面
     */
    public void onResume(Activity activity) {
        AwSDK.mActivity = activity;
        // showing records that the ball should be displayed. It survives onDestroy, so the ball is
        // reattached to whichever activity resumes next.
        if (FloatBallHelper.get().showing) {
            FloatBallHelper.get().show(activity);
        }
        // Messages are refreshed only when some are already held.
        if (!Kits.Empty.check(com.beldano.sdk.floatball.floatballview.RollMsgView.messages)) {
            RollMsgStore.getInstance().refresh(false);
        }
    }

    public void onPause(Activity activity) {
        LogTool.v("进入后台：" + activity.getClass().getSimpleName());
    }

    /**
     * 退到后台时把缓存的事件报出去
     */
    public void onStop(Activity activity) {
        // Nothing is reported until the SDK configuration has arrived.
        if (SdkConfigApi.config != null) {
            SdkApiFacade.reportEvents(SdkConfigApi.config);
        }
    }

    public void onDestroy(Activity activity) {
        // Only the activity the SDK currently tracks triggers cleanup; destroying an older screen
        // after a newer one resumed changes nothing.
        if (activity == AwSDK.mActivity) {
            ProgressDialogUtil.getInstance().close();
            boolean showing = FloatBallHelper.get().showing;
            FloatBallHelper.get().hide();
            // 保留游戏的显示要求，下个画面 onResume 时再挂上
            FloatBallHelper.get().showing = showing;
            RollMsgStore.getInstance().clear();
        }
    }

    /**
     * 取得焦点时保持全屏沉浸
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Activity activity = AwSDK.mActivity;
        if (hasFocus && activity != null) {
            // Applied to the tracked activity, which is not necessarily the window whose focus
            // changed.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void onNewIntent(Intent newIntent) {
        if (AwSDK.mActivity != null && newIntent != null) {
            // Replaces the tracked activity's intent so later getIntent calls return the newest
            // one.
            AwSDK.mActivity.setIntent(newIntent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.d("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    public boolean isEmulator(Activity activity) {
        return EmulatorDetectUtil.a(activity);
    }

    public void adReport(AdReportData adReportData) {
        // Every report needs a saved token; without one a toast is shown and nothing is sent.
        Map<String, String> params = userParams();
        if (params == null || adReportData == null) {
            return;
        }
        // Null fields are left out of the request rather than sent as empty strings.
        putIfNotNull(params, "ad_place", adReportData.ad_place);
        putIfNotNull(params, "ad_type", adReportData.ad_type);
        putIfNotNull(params, "ad_platform", adReportData.ad_platform);
        putIfNotNull(params, "ad_id", adReportData.ad_id);
        putIfNotNull(params, "ad_event", adReportData.ad_event);
        putIfNotNull(params, "ecpm", adReportData.ecpm);
        // Sent on the IO scheduler with results on the main thread. A failure only logs and goes
        // to handleFail.
        ApiService.main().adReport(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(quietListener("广告上报"));
    }

    public void gameReport(GameReportData gameReportData) {
        Map<String, String> params = userParams();
        if (params == null || gameReportData == null) {
            return;
        }
        putIfNotNull(params, "event", gameReportData.event);
        putIfNotNull(params, "server_id", gameReportData.server_id);
        putIfNotNull(params, "server_name", gameReportData.server_name);
        putIfNotNull(params, "role_id", gameReportData.role_id);
        putIfNotNull(params, "role_name", gameReportData.role_name);
        // Both levels are always sent through String.valueOf, unlike the text fields, which are
        // skipped when null.
        params.put("role_level", String.valueOf(gameReportData.role_level));
        params.put("vip_level", String.valueOf(gameReportData.vip_level));
        ApiService.main().gameReport(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(quietListener("游戏上报"));
    }

    public void saveUserGameData(String data) {
        Map<String, String> params = userParams();
        if (params == null) {
            return;
        }
        // Null data becomes an empty string so the key is always present.
        params.put("data", data == null ? "" : data);
        ApiService.main().saveUserGameData(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(quietListener("保存游戏数据"));
    }

    public void getUserGameData(GameUserDataCallback gameUserDataCallback) {
        // The callback is stored even when there is no token, in which case this call sends
        // nothing and does not notify the game.
        AwSDK.gameUserDataCallback = gameUserDataCallback;
        Map<String, String> params = userParams();
        if (params == null) {
            return;
        }
        ApiService.main().getUserGameData(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<JSONObject>() {
            @Override
            public void onNext(JSONObject result) {
                super.onNext(result);
                // Only a successful response notifies the game; failures go to BaseHttpListener's
                // default handling.
                AwSDKNotifier.notifyGameUserInfo(dataText(result));
            }
        });
    }

    public void saveGameConfigData(String configKey, String configData) {
        Map<String, String> params = userParams();
        if (params == null) {
            return;
        }
        params.put("config_key", configKey == null ? "" : configKey);
        params.put("config_data", configData == null ? "" : configData);
        ApiService.main().saveGameConfigData(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(quietListener("保存游戏配置"));
    }

    public void getGameConfigData(String configKey, GameConfigDataCallback gameConfigCallback) {
        // Stored before the login check, as in getUserGameData.
        AwSDK.gameConfigDataCallback = gameConfigCallback;
        Map<String, String> params = userParams();
        if (params == null) {
            return;
        }
        params.put("config_key", configKey == null ? "" : configKey);
        ApiService.main().getGameConfigData(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<JSONObject>() {
            @Override
            public void onNext(JSONObject result) {
                super.onNext(result);
                AwSDKNotifier.notifyGameConfigInfo(dataText(result));
            }
        });
    }

    public void exchangeGameProp(String goodId, ExchangeGamePropCallback callback) {
        AwSDK.exchangeGamePropCallback = callback;
        Map<String, String> params = userParams();
        if (params == null) {
            return;
        }
        params.put("good_id", goodId == null ? "" : goodId);
        // Shown before the request; it is not closed in this method.
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiService.main().exchangeGameProp(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<JSONObject>() {
            @Override
            public void onNext(JSONObject result) {
                super.onNext(result);
                AwSDKNotifier.notifyExchangeGameProp(dataText(result));
            }
        });
    }

    public void showFloatBall() {
        // The ball attaches to the currently tracked activity, so it needs an activity tracked by
        // then.
        FloatBallHelper.get().show(AwSDK.mActivity);
    }

    public void hintFloatBall() {
        FloatBallHelper.get().hide();
    }

    /**
     * 分享到抖音：把本地图片 / 视频交给抖音
     *
     * @param paths 本地文件路径
     * @param type   1 视频，其余图片
     */
    public void shareDY(ArrayList<String> paths, int type) {
        Activity activity = AwSDK.mActivity;
        // A null or empty list returns before the activity is used.
        if (Kits.Empty.check(paths)) {
            LogTool.w("抖音分享内容为空");
            return;
        }
        // A null launch intent means Douyin is not installed or has no launchable entry.
        if (activity.getPackageManager().getLaunchIntentForPackage(DOUYIN_PACKAGE) == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_douyin_not_install"));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists()) {
                LogTool.w("抖音分享文件不存在：" + path);
                // Missing files are skipped and sharing continues with the rest: 3 paths with 1
                // missing shares 2.
                continue;
            }
            Uri uri;
            try {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths; a plain file URI is used instead.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                uri = Uri.fromFile(file);
            }
            uris.add(uri);
        }
        if (uris.isEmpty()) {
            ToastUtil.toast(ResourceUtil.getString("aw_share_file_empty"));
            return;
        }
        // A single file uses ACTION_SEND with one EXTRA_STREAM, and two or more use
        // ACTION_SEND_MULTIPLE with a list.
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        // One MIME type covers all files, chosen by type alone.
        intent.setType(type == 1 ? "video/*" : "image/*");
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.setPackage(DOUYIN_PACKAGE);
        // The read grant lets Douyin open the content URIs; NEW_TASK permits starting from the
        // stored activity reference.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogTool.e("打开抖音失败：" + e.getMessage());
            ToastUtil.toast(ResourceUtil.getString("aw_douyin_not_install"));
        }
    }

    public void showWebViewDialog(String url) {
        FloatBallHelper.get().showWebDialog(url);
    }

    /**
     * 打开协议网页，未给地址时打开用户协议
     */
    public void showAgreementDialog(String url) {
        // A null or empty url falls back to Constants.AGREEMENT_URL.
        WebPageOpener.open(AwSDK.mActivity, Kits.Empty.check(url) ? Constants.AGREEMENT_URL : url);
    }

    /**
     * 需要登录的接口共用参数；未登录时提示并返回 null
     */
    private Map<String, String> userParams() {
        // The saved token decides whether the user counts as logged in; an empty one stops the
        // caller with a toast.
        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            return null;
        }
        // A new map per call, so each caller adds its own fields without affecting the others.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("app_id", Constants.APP_ID);
        params.put("channel_id", ChannelManage.channelId);
        return params;
    }

    private static void putIfNotNull(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * 返回的 data 交给游戏的文本：字符串原样，对象转成 json
     */
    private static String dataText(JSONObject result) {
        if (result == null) {
            return "";
        }
        String data = result.getString("data");
        // fastjson's getString returns a string value unchanged and converts a nested object to
        // its JSON text. A missing data key gives "".
        return data == null ? "" : data;
    }

    /**
     * Listener for calls whose result the game never sees. Success only logs. Failure logs and
     * calls handleFail with false, without calling super.onFail.
     */
    private static BaseHttpListener<BaseHttpResult> quietListener(String name) {
        return new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult result) {
                super.onNext(result);
                LogTool.d(name + "成功");
            }

            @Override
            public void onFail(ApiError error) {
                LogTool.e(name + "失败：" + error.getMessage());
                handleFail(error, false);
            }
        };
    }
}
