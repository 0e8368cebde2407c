/*
 * Sends the SDK's account, login, payment, notice and version requests to the server and uploads
 * cached analytics events to the data-center endpoints. Most request methods follow one pattern:
 * build a parameter map, optionally sign it, and subscribe a listener on the RxJava IO and main
 * schedulers, so results are handled on the main thread. Event reporting runs on a repeating
 * scheduled task that reads the version 2 and version 3 caches and posts each batch on the network
 * executor, with an atomic flag so only one upload runs at a time. Several flows chain across
 * methods: the notice fetch falls through to the ranking fetch, and that falls through to the
 * bind-phone prompt. The pay-config fetch chooses between an H5 page, a direct pay call and the
 * pay dialog. Results are stored in static fields of dialog and store classes, which later UI code
 * reads.
 */
package app.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.BalanceBean;
import com.beldano.sdk.bean.BindWXBean;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CommunityVipInfo;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.FindAccountWithDeviceBean;
import com.beldano.sdk.bean.FindAccountWithPhoneBean;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayConfigBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.PcRechargeGearsBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.WXConfigBean;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Base64Util;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.xxeta.XXTeaUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.account.CouponDialog;
import app.account.AuthNameDialog;
import app.account.BindPhoneDialog;
import app.account.H5PayHandler;
import app.account.NoticeDialog;
import app.account.PayDialog;
import app.account.PayResultChecker;
import app.account.RankingStore;
import app.account.RechargeDialog;
import app.account.RegainVersionDialog;
import app.account.UpdateDialog;

import app.reward.BusyGuard;
import app.reward.EventCacheV2;
import app.reward.EventCacheV3;
import app.reward.SdkBootstrap;

import app.http.ApiError;
import app.http.RxSchedulers;
import app.alipay.AliPayLauncher;
import app.wechat.WeChatLoginHelper;
import app.wxpay.PayCallbackHolder;
import app.session.SessionRecovery;
import app.rollmsg.RollMsgStore;

/**
 * Static entry points for the SDK's server requests and data-center event reporting.
 */
public class SdkApiFacade {

    /**
     * Set by init(); after the first call, later calls to init() return at once, so the
     * roll-message polling task is scheduled only once.
     */
    public static boolean initialized = false;

    /**
     * Starts roll-message polling and then SDK bootstrapping. It has no effect after the first
     * call in the process.
     */
    public static void init() {
        if (initialized) return;
        initialized = true;
        // Polling is scheduled before SdkBootstrap.start(), so the first roll-message fetch is
        // queued at delay zero even if bootstrapping takes a while.
        scheduleRollMsgPolling();
        SdkBootstrap.start();
    }

    /**
     * Starts reporting cached events every three seconds, unless isReportDisabled says reporting
     * is off for this config. Each call while enabled schedules one more repeating task.
     */
    public static void scheduleReport(final SdkConfigBean.DataBean sdkConfigBean) {
        if (isReportDisabled(sdkConfigBean)) return;
        // With a fixed delay, the next run starts 3000 ms after the previous one returns.
        // reportEvents only hands the upload to the network executor, so runs come about every
        // three seconds even while an upload is still going. The reporting flag stops two uploads
        // from overlapping.
        AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> reportEvents(sdkConfigBean), 0L, 3000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns true when neither report URL is set, when the config or its dc section is null, or
     * when both dc flags are zero. Example: URLs set, is_report_to_dc_v2 = 0 and
     * is_report_to_dc_v3 = 1 gives false, so reporting runs. Because this returns true for a null
     * config or null dc, callers that pass this check can read sdkConfigBean.dc without a null
     * test.
     */
    public static boolean isReportDisabled(final SdkConfigBean.DataBean sdkConfigBean) {
        if (Kits.Empty.check(ApiService.reportV2Url) && Kits.Empty.check(ApiService.reportV3Url))
            return true;
        // A missing config counts as disabled, even when both URLs are present.
        if (sdkConfigBean != null) {
            SdkConfigBean.DataBean.DCBean dcBean = sdkConfigBean.dc;
            if (dcBean != null && (dcBean.is_report_to_dc_v2 != 0 || dcBean.is_report_to_dc_v3 != 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each flag is true until the first successful upload of its version, so the success warning
     * is logged once per process and not on every three-second tick.
     */
    public static boolean reportV2First = true;
    public static boolean reportV3First = true;
    // 上一次上报未结束时不再读缓存，否则同一批事件会再报一次
    private static final AtomicBoolean reporting = new AtomicBoolean(false);

    /**
     * Takes a snapshot of the v2, v3 and v3 system event caches and uploads v2 and then v3 on the
     * network executor. It returns early when reporting is disabled, when an upload is already
     * running, or when there is nothing to send.
     */
    public static void reportEvents(final SdkConfigBean.DataBean sdkConfigBean) {
        // compareAndSet claims the flag only if it was false. A tick that fires during a running
        // upload returns here without reading the caches. Every later exit must reset the flag, or
        // reporting would stop for good.
        if (isReportDisabled(sdkConfigBean) || !reporting.compareAndSet(false, true)) return;
        final List<EventData> events = EventCacheV2.getEvents();
        final List<EventV3Data> eventV3List = EventCacheV3.getEvents();
        // System events are read with the others, but they are sent only in reportEventsV3, after
        // the main v3 batch succeeds.
        final List<EventV3Data> sysEventsV3 = EventCacheV3.getSysEvents();
        // The early exit looks only at the v2 and v3 event lists, so pending system events alone
        // do not start an upload. The flag is released here because no executor task will reach
        // the finally block.
        if (Kits.Empty.check(events) && Kits.Empty.check(eventV3List)) {
            reporting.set(false);
            return;
        }
        // Not null here: isReportDisabled returned false, which needs a non-null dc.
        final SdkConfigBean.DataBean.DCBean dcBean = sdkConfigBean.dc;

        // Both uploads run one after the other on the same network thread, v2 first. The finally
        // block releases the flag even if either upload throws, so the next tick can report again.
        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                reportEventsV2(dcBean, events);
                reportEventsV3(dcBean, eventV3List, sysEventsV3);
            } finally {
                reporting.set(false);
            }
        });
    }

    /**
     * Uploads one v2 batch. It returns without sending when v2 reporting is off, the URL is empty,
     * or no entry holds any events. On a "200" result it removes exactly the sent entries from the
     * cache. Any other result leaves them cached, so the next tick sends them again.
     */
    public static void reportEventsV2(final SdkConfigBean.DataBean.DCBean dcBean, final List<EventData> events) {
        if (dcBean.is_report_to_dc_v2 == 0) return;
        if (Kits.Empty.check(ApiService.reportV2Url)) return;
        if (Kits.Empty.check(events)) return;

        // An entry list can be non-empty while every entry's own events list is empty. Such a
        // batch is skipped and stays in the cache.
        boolean notEmpty = false;
        for (EventData data : events) {
            if (!Kits.Empty.check(data.events)) {
                notEmpty = true;
                break;
            }
        }
        if (!notEmpty) return;

        // A null or empty serialization is logged and skipped. The events stay cached.
        final String json = FastJsonUtils.toJson(events);
        if (Kits.Empty.check(json)) {
            LogTool.e("json is null!");
            return;
        }
        LogTool.v("aw_event", "数据中心2.0开始上报数据：" + json);

        // Signature: "alias_seconds_" prefix plus md5 of prefix, payload and the decrypted data-center key
        long nowSeconds = System.currentTimeMillis() / 1000L;
        // Example: alias "g" at second 1000 gives the prefix "g_1000_". The sign is md5("g_1000_"
        // + json + "_" + decrypted key), and the second argument to sendPost is Base64 of
        // "g_1000_" + sign. The seconds value goes into both the prefix and the hash, so the two
        // must come from the same nowSeconds.
        StringBuilder sb = new StringBuilder();
        sb.append(dcBean.alias).append("_").append(nowSeconds).append("_");
        String sign = MD5Util.md5Encode(sb.toString() + json + "_" + XXTeaUtil.decryptBase64StringToString(dcBean.key, Constants.APP_KEY));

        // The request is sent synchronously on the calling thread. It is safe here only because
        // reportEvents runs it on the network executor. The v2 endpoint adds the "/api/v1/event"
        // path to the base URL.
        String result = HttpUtil.sendPost(ApiService.reportV2Url + "/api/v1/event", Base64Util.encode(sb.toString() + sign), json);
        LogTool.v("aw_event", "数据中心2.0上报请求返回code:" + result);
        // Only the exact string "200" counts as success. Any other status or error text leaves the
        // batch in place for a retry.
        if (result.equals("200")) {
            if (reportV2First) {
                reportV2First = false;
                LogTool.w("数据中心2.0上报成功");
            }
            EventCacheV2.remove(events);
        }
    }

    /**
     * Uploads the v3 batch using the same empty checks and signature scheme as v2. Only after that
     * batch returns "200" does it upload the system events, signed with the separate awsdk alias
     * and key, and then remove the main batch from the cache.
     */
    public static void reportEventsV3(final SdkConfigBean.DataBean.DCBean dcBean, final List<EventV3Data> v3List, final List<EventV3Data> sysV3List) {
        if (dcBean.is_report_to_dc_v3 == 0 || Kits.Empty.check(ApiService.reportV3Url)) return;
        // An empty v3 list stops here, even when system events are waiting.
        if (Kits.Empty.check(v3List)) return;

        boolean notEmpty = false;
        for (EventV3Data data : v3List) {
            if (!Kits.Empty.check(data.events)) {
                notEmpty = true;
                break;
            }
        }
        if (!notEmpty) return;

        // Serialized once and signed as is. The string that was hashed must match the body byte
        // for byte.
        String json = FastJsonUtils.toJson(v3List);
        if (Kits.Empty.check(json)) {
            LogTool.e("json is null!");
            return;
        }
        LogTool.v("aw_event_v3", "数据中心3.0开始上报数据：" + json);

        // The prefix is "alias_seconds_" as in v2, for example "g_1000_", followed by an md5 of
        // the prefix, the JSON, "_" and the decrypted dc key.
        long nowSeconds = System.currentTimeMillis() / 1000L;
        StringBuilder sb = new StringBuilder();
        sb.append(dcBean.alias).append("_").append(nowSeconds).append("_");
        String sign = MD5Util.md5Encode(sb.toString() + json + "_" + XXTeaUtil.decryptBase64StringToString(dcBean.key, Constants.APP_KEY));

        // Unlike v2, no path is added: reportV3Url is used as the full endpoint.
        String result = HttpUtil.sendPost(ApiService.reportV3Url, Base64Util.encode(sb.toString() + sign), json);
        LogTool.v("aw_event_v3", "数据中心3.0上报请求返回code:" + result);
        if (result.equals("200")) {
            if (reportV3First) {
                LogTool.w("aw_event_v3", "数据中心3.0上报成功");
            }

            // System events go only after the main v3 batch succeeded. A failed main upload leaves
            // both kinds for the next tick.
            if (!Kits.Empty.check(sysV3List)) {
                boolean sysNotEmpty = false;
                // Serialized before the empty check. If every entry has an empty events list, the
                // JSON is built but not sent.
                String jsonSys = FastJsonUtils.toJson(sysV3List);
                for (EventV3Data data : sysV3List) {
                    if (!Kits.Empty.check(data.events)) {
                        sysNotEmpty = true;
                        break;
                    }
                }
                if (sysNotEmpty) {
                    LogTool.v("aw_event_v3", "数据中心3.0开始上报SYS数据：" + jsonSys);
                    long sysNowSeconds = System.currentTimeMillis() / 1000L;
                    StringBuilder sysSb = new StringBuilder();
                    // A fresh timestamp and the awsdk_alias/awsdk_key pair sign this request, so
                    // it is checked against different credentials from the main v3 batch.
                    sysSb.append(dcBean.awsdk_alias).append("_").append(sysNowSeconds).append("_");
                    String sysMd5 = MD5Util.md5Encode(sysSb.toString() + jsonSys + "_" + XXTeaUtil.decryptBase64StringToString(dcBean.awsdk_key, Constants.APP_KEY));
                    String sysResult = HttpUtil.sendPost(ApiService.reportV3Url, Base64Util.encode(sysSb.toString() + sysMd5), jsonSys);
                    // The first-success flag can be cleared here, before the general clear below,
                    // so this one-time log appears only when system events succeed on the first
                    // successful v3 upload.
                    if (sysResult.equals("200") && reportV3First) {
                        reportV3First = false;
                        LogTool.w("aw_event_v3", "数据中心3.0上报awsdk sys事件成功");
                    }
                }

            }

            // Cleared after any successful main v3 upload, whether or not system events were sent.
            // Later successes therefore log nothing.
            reportV3First = false;
            EventCacheV3.remove(v3List);
        }
    }

    /**
     * Asks the server whether a newer app version exists. The user must be logged in; with no
     * stored user info it sends them back to login without a request. A response with an update
     * URL and update_type 1 or 2 shows the update dialog. Any other response marks the game main
     * screen ready.
     */
    public static void checkVersion() {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            BusyGuard.kickToLogin();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("channel_id", ChannelManage.channelId);
        params.put("version_code", Kits.Package.getVersionCode() + "");
        // This field sends "332", while other requests send sdk_version as "3.3.2".
        params.put("sdk_ver", "332");
        params.put("package_name", DeviceUtil.getPackageName());
        // The sign covers only the five parameters above, sorted by key. Example: keys sort as
        // app_id, channel_id, package_name, sdk_ver, version_code, and APP_KEY is appended before
        // hashing.
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        // Added after signing, so user_id is sent but is not part of the sign.
        params.put("user_id", userInfo.account);

        ApiService.version()
                .checkVersion(params)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.main())
                .subscribe(new BaseHttpListener<CheckVersionBean>() {
                    @Override
                    public void onNext(CheckVersionBean checkVersion) {
                        super.onNext(checkVersion);
                        // Every null or missing-URL case falls through to markGameMainReady, so
                        // the game is not held up by a bad response.
                        if (checkVersion != null && checkVersion.data != null && !Kits.Empty.check(checkVersion.data.update_url)) {
                            CheckVersionBean.DataBean data = checkVersion.data;
                            // Update types other than 1 and 2 are treated as "no update" even when
                            // a URL is present.
                            if (data.update_type == 1 || data.update_type == 2) {
                                UpdateDialog.showUpdateDialog(data);
                                return;
                            }
                        }
                        // Runs only when no update dialog was shown, because the update branch
                        // returns first.
                        NoticeDialog.markGameMainReady();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        super.onFail(error);
                        // Type 401 is left to the base listener. Every other failure shows the
                        // dialog that lets the version check run again.
                        if (error.getType() != 401) {
                            new RegainVersionDialog().showDialog();
                        }
                    }
                });
    }
    /**
     * Polls roll messages every ten minutes (10 * 60 seconds), starting at once, but only if the
     * roll-message view is enabled when this runs. Enabling it later does not start polling.
     */
    public static void scheduleRollMsgPolling() {
        if (RollMsgView.enabled) {
            AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> fetchRollMsg(false), 0L, 10 * 60L, TimeUnit.SECONDS);
        }
    }

    /**
     * Fetches the scrolling messages for the logged-in user. userRequested adds self=1 and reopens
     * the view if the user had closed it. Without a token it returns and leaves the current
     * messages as they are.
     */
    public static void fetchRollMsg(boolean userRequested) {
        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        if (userRequested) {
            params.put("self", "1");
        }

        ApiService.main().getRollMsg(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<RollMsgBean>() {
            @Override
            public void onNext(RollMsgBean resp) {
                // A response with no data clears both the shared message list and the store, the
                // same as a failure.
                if (resp.data == null) {
                    clearRollMsg();
                    return;
                }
                // The new list replaces the old one and playback restarts at index 0. This keeps a
                // stale index from pointing past the end of a shorter list.
                RollMsgView.messages = resp.data.list;
                // Timed polls never undo the user's close. Only an explicit request sets
                // closedByUser back to false.
                if (userRequested) {
                    RollMsgView.closedByUser = false;
                }
                RollMsgView.currentIndex = 0;
                RollMsgStore.getInstance().refresh(false);
            }

            @Override
            public void onFail(ApiError error) {
                clearRollMsg();
            }

            // Shared by the empty-data and failure paths, so both leave the view with no messages
            // rather than stale ones.
            public void clearRollMsg() {
                RollMsgView.messages = null;
                RollMsgStore.getInstance().clear();
            }
        });
    }
    /**
     * Exchanges a stored token for fresh login data. It sends device identifiers, app and SDK
     * versions, and the result of EmulatorDetectUtil.a as is_simulator. The caller's listener
     * receives the result on the main thread. The request is not signed.
     */
    public static void refreshToken(final String token, final BaseHttpListener<LoginResultBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("machine_name", Build.MODEL);
        params.put("os", "android");
        params.put("imei", Constants.IMEI);
        params.put("imei2", Constants.IMEI2);
        params.put("oaid", Constants.OAID);

        params.put("android_id", DeviceUtil.getAndroidId());
        params.put("mac", DeviceUtil.getMac());
        params.put("app_id", Constants.APP_ID);
        params.put("sdk_version", "3.3.2");
        params.put("app_version", Kits.Package.getVersionName());
        // The boolean result is turned into the string "true" or "false".
        params.put("is_simulator",EmulatorDetectUtil.a(AwSDK.mActivity)+"");

        ApiService.main()
                .refreshToken(params).subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.main())
                .subscribe(listener);
    }
    /**
     * Binds a WeChat account to the current user, using the code from the WeChat side as
     * session_id. On success it shows a toast, reloads the float ball web view, and passes
     * weixin_info to the bind listener if one is registered. Failures go to the base listener's
     * default handling.
     */
    public static void bindWeChat(String wxCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("session_id", wxCode);
        params.put("package_name", DeviceUtil.getPackageName());
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiService.main().bindWX(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<BindWXBean>() {
            @Override
            public void onNext(BindWXBean bindWXBean) {
                super.onNext(bindWXBean);
                ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
                FloatBallHelper.get().webViewReLoad();
                if (AwSDK.bindWeChatListener != null) {
                    AwSDK.bindWeChatListener.bindSuccess(bindWXBean.data.weixin_info);
                }
            }
        });
    }

    /**
     * Fetches the current user's profile with only the token. Handling is left fully to the
     * caller's listener.
     */
    public static void queryUserInfo(BaseHttpListener<QueryUserInfoBean> baseHttpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        ApiService.main().queryUserInfo(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(baseHttpListener);
    }

    /**
     * The three wrappers fill the unused arguments of launchWeChatFlow with null, empty strings or
     * scene 0, so the flow can take one signature for every action.
     */
    public static void launchWeChatSimple(Activity activity, String action) {
        launchWeChatFlow(activity, action, null, "", "", "", 0);
    }

    public static void launchWeChatWithBitmap(Activity activity, String action, Bitmap picture, int scene) {
        launchWeChatFlow(activity, action, picture, "", "", "", scene);
    }

    public static void launchWeChatWithUrl(Activity activity, String action, String url, String title, String thumbUrl, int scene) {
        launchWeChatFlow(activity, action, null, url, title, thumbUrl, scene);
    }

    /**
     * Fetches the WeChat app id from the server, stores it in Constants.WX_APP_ID, prepares the
     * login helper with the activity, and then runs the requested action. content holds the URL
     * for share_url and the path argument for start_mini_program. An unknown action does nothing
     * once the id is stored.
     */
    public static void launchWeChatFlow(final Activity activity, final String action, final Bitmap picture, final String content, final String title, final String thumbUrl, final int scene) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        // Millisecond timestamp, signed with the other three fields after sorting by key.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("channel_id", ChannelManage.channelId);
        params.put("package_name", DeviceUtil.getPackageName());
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().getWXAppId(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<WXConfigBean>() {
            @Override
            public void onNext(WXConfigBean wXConfigBean) {
                super.onNext(wXConfigBean);
                // The helper is prepared only after a non-empty id has been saved, so every action
                // below runs with the id from this response.
                if (wXConfigBean.data != null && !TextUtils.isEmpty(wXConfigBean.data.weixin_appid)) {
                    Constants.WX_APP_ID = wXConfigBean.data.weixin_appid;
                    LogTool.e("AppId：" + Constants.WX_APP_ID);
                    WeChatLoginHelper.prepare(activity);
                    switch (action) {
                        case "login":
                            WeChatLoginHelper.login();
                            return;
                        case "authorize":
                            WeChatLoginHelper.authorize();
                            return;
                        case "share_text":
                            WeChatLoginHelper.shareText();
                            return;
                        case "share_picture":
                            WeChatLoginHelper.sharePicture(picture, scene);
                            return;
                        case "share_url":
                            WeChatLoginHelper.shareUrl(content, title, thumbUrl, scene);
                            return;
                        case "start_mini_program":
                            WeChatLoginHelper.startMiniProgram(content, title, scene);
                            return;
                        // An unknown action returns silently. Execution never reaches the fallback
                        // below after a valid id.
                        default:
                            return;
                    }
                }
                // Without an app id, plain text sharing still opens the WeChat launcher screen so
                // the user can share by hand. Every other action shows the "app id empty" toast.
                if (action.equals("share_text")) {
                    Kits.App.startApplication(activity, "com.tencent.mm", "com.tencent.mm.ui.LauncherUI", ResourceUtil.getString("aw_wechat"));
                } else {
                    ToastUtil.toast(ResourceUtil.getString("aw_get_wx_appid_empty"));
                }
            }
        });
    }
    /**
     * Sets the account alias for the token's user. The caller's listener handles the result.
     */
    public static void setAccountAlias(final Activity activity, String alias, BaseHttpListener<BaseHttpResult> httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("alias", alias);
        params.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().setAlias(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }

    /**
     * Each password is md5-hashed on the device before sending, so the server compares hashes. The
     * request carries the token and no sign.
     */
    public static void alterPassword(final Activity activity, String oldPwd, String newPwd, String confirmPwd, BaseHttpListener<LoginResultBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("old_pwd", MD5Util.md5Encode(oldPwd));
        params.put("new_pwd", MD5Util.md5Encode(newPwd));
        params.put("re_pwd", MD5Util.md5Encode(confirmPwd));
        params.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().alterPW(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(callback);
    }

    /**
     * Binds a phone using a captcha. The token comes from the caller and not from storage, so this
     * also works with a token that has not been saved yet.
     */
    public static void bindPhone(final Activity activity, String phone, String code, String token, BaseHttpListener<BaseHttpResult> httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", code);
        params.put("token", token);
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().bindPhone(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }
    /**
     * Sends the real-name verification request. While BusyGuard reports busy, it returns without a
     * request, without a progress dialog, and without calling the listener.
     */
    public static void certifyRealName(final Activity activity, String name, String cardNumber, BaseHttpListener<AuthNameBean> httpListener) {
        if (BusyGuard.isBusy()) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("realname", name);
        params.put("idcard", cardNumber);
        params.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().certification(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }

    /**
     * Looks up an order by order_no on the pay service, signed over app_id, order_no and time
     * sorted by key.
     */
    public static void queryOrderByNo(String orderId, BaseHttpListener<IndentStatusBean> httpListener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("order_no", orderId);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ApiService.pay().querySdkIndent(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }

    /**
     * Like queryOrderByNo, but keyed by out_trade_no and sent to a different pay endpoint.
     */
    public static void queryOrderByOutTradeNo(String outTradeNo, BaseHttpListener<IndentStatusBean> httpListener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("out_trade_no", outTradeNo);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ApiService.pay().queryGameIndent(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }

    /**
     * Requests a registration SMS code. tpl is passed through and is covered by the sign.
     */
    public static void sendRegisterVerifyCode(final Activity activity, String phone, String tpl, BaseHttpListener<BaseHttpResult> httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("tpl", tpl);
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().sendVerifyCodePhoneRegister(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }
    /**
     * Requests an SMS code for phone binding. The WeChat-bind case identifies the app with app_id
     * and a time, and the other case uses the stored token. The two cases are sent to different
     * endpoints.
     */
    public static void sendBindPhoneVerifyCode(final Activity activity, boolean isWeChatBind, final String phone, BaseHttpListener<BaseHttpResult> httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        if (isWeChatBind) {
            params.put("app_id", Constants.APP_ID);
            // This time is in seconds (for example 1000 for 1000000 ms), while most other requests
            // here send milliseconds.
            params.put("time", (System.currentTimeMillis() / 1000) + "");
        } else {
            params.put("token", MMKVUtils.getToken());
        }
        // The map is passed to getParamStr without sortMapByKey, so the signed string follows the
        // map's own iteration order rather than key order.
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(params) + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        if (isWeChatBind) {
            ApiService.main().sendWXLoginVerifyCodeBindPhone(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
        } else {
            ApiService.main().sendVerifyCodeBindPhone(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
        }
    }

    /**
     * Requests a find-password SMS code. In token mode the server finds the phone from the token.
     * Otherwise the phone is checked first, and an invalid number returns before any dialog or
     * request, without calling the callback.
     */
    public static void sendFindPasswordCode(final Activity activity, boolean tokenMode, String phone, String tpl, BaseHttpListener<BaseHttpResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("tpl", tpl);
        if (!tokenMode) {
            if (!Kits.checkPhone(phone)) return;
            params.put("phone", phone);
        }
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // The sign covers token, tpl, time and, outside token mode, phone. The map is not sorted
        // first.
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(params) + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().sendVerifyCodeFindPwd(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(callback);
    }

    /**
     * Completes a forgotten-password reset with a captcha and the md5 of the new password. Token
     * mode and phone validation behave as in sendFindPasswordCode.
     */
    public static void resetForgotPassword(final Activity activity, boolean tokenMode, String phone, String newPwd, String code, BaseHttpListener<LoginResultBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("new_pwd", MD5Util.md5Encode(newPwd));
        if (!tokenMode) {
            // An invalid phone ends the call silently: no progress dialog, no request, no
            // callback.
            if (!Kits.checkPhone(phone)) return;
            params.put("phone", phone);
        }
        params.put("captcha", code);
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(params) + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().forgetPwd(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(callback);
    }
    /**
     * Requests a reset code for a named account and phone without a login token, signed over the
     * sorted parameters.
     */
    public static void sendPasswordResetCode(final Activity activity, final String account, String phone, BaseHttpListener<BaseHttpResult> httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("account", account);
        params.put("phone", phone);
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().getUserPasswordCode(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }

    /**
     * Resets a password with phone and captcha. Both new-password fields are md5-hashed before
     * signing, so the sign covers the hashes and not the plain text.
     */
    public static void resetUserPassword(final Activity activity, String phone, String code, String newPW, String rePW, BaseHttpListener<BaseHttpResult> httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("phone", phone);
        params.put("captcha", code);
        params.put("new_pwd", MD5Util.md5Encode(newPW));
        params.put("re_pwd", MD5Util.md5Encode(rePW));
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().resetUserPassword(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }

    /**
     * Asks the server for accounts tied to this device's identifiers, without a login token.
     */
    public static void findAccountWithDevice(final Activity activity, BaseHttpListener<FindAccountWithDeviceBean> httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("imei", Constants.IMEI);
        params.put("imei2", Constants.IMEI2);
        params.put("oaid", Constants.OAID);
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().findAccountWithDevice(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }

    /**
     * Finds accounts by phone after captcha verification, signed over the sorted app_id, time,
     * captcha and phone.
     */
    public static void findAccountWithPhone(final Activity activity, final String phone, String code, BaseHttpListener<FindAccountWithPhoneBean> httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("captcha", code);
        params.put("phone", phone);
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.main().findAccountWithPhone(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(httpListener);
    }

    /**
     * Fetches pay settings and then chooses how to pay. The response updates the shared recharge
     * fields, the H5 URL and the allowed pay types. Then it either calls pay() directly, opens the
     * H5 pay page, or shows PayDialog. An H5 order goes to a native app when H5 is unavailable and
     * that app is installed, and to the H5 page when H5 is available. Every other case ends at the
     * pay dialog.
     */
    public static void fetchPayConfig(final PayData payData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("app_id", Constants.APP_ID);
        params.put("channel_id", ChannelManage.channelId);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // Computed once so the same value is sent and logged.
        boolean isSimulator = EmulatorDetectUtil.a(AwSDK.mActivity);
        params.put("is_simulator",isSimulator+"");
        params.put("os", "android");
        params.put("sdk_version", "3.3.2");
        params.put("app_version", Kits.Package.getVersionName());
        params.put("package_name", DeviceUtil.getPackageName());
        Log.d(LogTool.TAG_PUBLIC,isSimulator?"是模拟器":"不是模拟器");
        // The sign covers every field above, sorted by key, and is added last.
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ApiService.main().getPayConfig(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<PayConfigBean>() {
            @Override
            public void onNext(PayConfigBean payConfigBean) {
                super.onNext(payConfigBean);
                if (payConfigBean.data != null && payConfigBean.data.platform != null) {
                    RechargeDialog.rechargeLevels = payConfigBean.data.platform.charge_item;
                    RechargeDialog.notifyUrl = payConfigBean.data.platform.notify_url;
                    // Example: is_platform_coin 1 and is_pay_platform_coin2 0 with balance 0 gives
                    // payState 0, and with balance 5 gives payState 1. When is_pay_platform_coin2
                    // is 1, payState is 1 whatever the balance. Values other than 0 or 1 are kept
                    // unchanged.
                    RechargeDialog.payState = payConfigBean.data.platform.is_platform_coin;
                    if (RechargeDialog.payState == 0) {
                        RechargeDialog.payState = 0;
                    } else if (RechargeDialog.payState == 1) {
                        if (payConfigBean.data.platform.is_pay_platform_coin2 == 1) {
                            RechargeDialog.payState = 1;
                        } else {
                            RechargeDialog.payState = payConfigBean.data.platform.balance > 0 ? 1 : 0;
                        }
                    }
                }
                if (payConfigBean.data != null && payConfigBean.data.coupon != null) {
                    // directPay is updated only when a coupon section is present. Otherwise the
                    // previous value stays.
                    RechargeDialog.directPay = payConfigBean.data.coupon.is_coupon == 1;
                }
                if (payConfigBean.data != null) {
                    // Both are overwritten whenever data exists, even with null values. When data
                    // is null, the loop below reads the pay-type list from an earlier response.
                    Constants.H5_PAY_URL = payConfigBean.data.h5_pay;
                    Constants.PAY_TYPE_LIST = payConfigBean.data.pay_type;
                }

                // Becomes true as soon as the allowed list contains "PAY_H5_ALIPAY" or
                // "PAY_H5_WEIXIN". The loop ends at the first match or at the end of the list.
                boolean supportH5 = false;
                Iterator<String> iterator = Constants.PAY_TYPE_LIST.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        String type = iterator.next();
                        if (type.equals("PAY_H5_ALIPAY") || type.equals("PAY_H5_WEIXIN")) {
                            supportH5 = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // A non-numeric amount is ignored, and the double amount keeps whatever value it
                // had before.
                try {
                    payData.setAmountDouble(Double.parseDouble(payData.amount));
                } catch (Exception e) {
                }
                if (payData.isH5()) {
                    String payType = payData.getPayType();
                    // Without H5 support or URL, payment goes native only if the matching app is
                    // installed: WeChat for "PAY_WEIXIN", Alipay for any other type. Otherwise it
                    // falls through to PayDialog.
                    if (!supportH5 || Kits.Empty.check(Constants.H5_PAY_URL)) {
                        if (payType.equals("PAY_WEIXIN") ? Kits.Package.isWXInstalled() : Kits.Package.isAliPayInstalled()) {

                            pay(payType, payData);
                            return;
                        }
                    } else {
                        // Maps the native type to its H5 form. For example, "PAY_WEIXIN" contains
                        // "WEIXIN" and becomes "PAY_H5_WEIXIN". A type that contains neither word
                        // is set back unchanged.
                        if (!Kits.Empty.check(payType)) {
                            if (payType.contains("WEIXIN")) {
                                payType = "PAY_H5_WEIXIN";
                            } else if (payType.contains("ALIPAY")) {
                                payType = "PAY_H5_ALIPAY";
                            }
                            payData.setPayType(payType);
                        }
                        LogTool.d("paydata :" + FastJsonUtils.toJson(payData));
                        // The order is saved before the page opens, so it can still be found after
                        // the user leaves the page.
                        MMKVUtils.saveH5PayIndent(payData);
                        LogTool.d("weburl :" + Constants.H5_PAY_URL);
                        new H5PayHandler().openPayPage(payData, Constants.H5_PAY_URL);
                        return;
                    }
                }

                // Reached for non-H5 orders, and for H5 orders that could use neither the H5 page
                // nor an installed app. supportH5 tells the dialog whether to offer H5 types.
                new PayDialog().showPayment(payData, supportH5);
            }
        });
    }

    /**
     * Refreshes the recharge tiers and the derived payState, using the same rules as
     * fetchPayConfig. If showDialog is set and data exists, it then shows the recharge dialog. A
     * null data section changes nothing and shows no dialog.
     */
    public static void fetchPcRechargeGears(boolean showDialog) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        ApiService.main().getPcRechargeGears(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<PcRechargeGearsBean>() {
            @Override
            public void onNext(PcRechargeGearsBean pcRechargeGearsBean) {
                super.onNext(pcRechargeGearsBean);
                LogTool.d("pcRechargeGearsBean:" + FastJsonUtils.toJson(pcRechargeGearsBean));
                if (pcRechargeGearsBean.data != null) {
                    if (pcRechargeGearsBean.data.platform != null) {
                        RechargeDialog.rechargeLevels = pcRechargeGearsBean.data.platform.charge_item;
                        RechargeDialog.notifyUrl = pcRechargeGearsBean.data.platform.notify_url;
                        RechargeDialog.payState = pcRechargeGearsBean.data.platform.is_platform_coin;
                        if (RechargeDialog.payState == 0) {
                            RechargeDialog.payState = 0;
                        } else if (RechargeDialog.payState == 1) {
                            if (pcRechargeGearsBean.data.platform.is_pay_platform_coin2 == 1) {
                                RechargeDialog.payState = 1;
                            } else {
                                RechargeDialog.payState = pcRechargeGearsBean.data.platform.balance > 0 ? 1 : 0;
                            }
                        }
                    }
                    if (pcRechargeGearsBean.data.coupon != null) {
                        RechargeDialog.directPay = pcRechargeGearsBean.data.coupon.is_coupon == 1;
                    }
                    if (showDialog) {
                        RechargeDialog.showRecharge();
                    }
                }
            }
        }
        );
    }

    /**
     * Loads unused coupons (status "0") for the given amount. A non-empty list goes to the
     * listener, and an empty one produces the "no coupons available" label instead.
     */
    public static void fetchPcCoupons(String amount, final CouponDialog.OnCouponSelectListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("status", "0");
        params.put("original_amount", amount);
        ApiService.main().getPcCoupon(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<CouponBean>() {
            @Override
            public void onNext(CouponBean couponBean) {
                super.onNext(couponBean);
                if (couponBean != null && couponBean.data != null) {
                    // A null response or null data calls the listener not at all, so the previous
                    // coupon state stays.
                    if (couponBean.data.size() > 0) {
                        listener.onCouponSelected(null, couponBean, "");
                    } else {
                        listener.onCouponSelected(null, null, "暂无可用代金券 >");
                    }
                }
            }

            // Overridden with an empty body: failures skip the base handling and nothing reaches
            // the listener.
            @Override
            public void onFail(ApiError error) {
            }
        }
        );
    }

    /**
     * Fetches the coin balance for this order's amount and passes it to the pay dialog, together
     * with whether the coins fall short.
     */
    public static void fetchPcBalance(PayData payData, final PayDialog payDialog) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("amount", payData.amount);
        ApiService.main().getPcBalance(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<BalanceBean>() {
            @Override
            public void onNext(BalanceBean balanceBean) {
                super.onNext(balanceBean);
                if (balanceBean.data != null) {
                    // Example: need_coin 10 and platform_balance 6 pass true (too few coins); 6
                    // and 10 pass false. Equal values also pass false.
                    payDialog.setCoinBalance(balanceBean.data.platform_balance, balanceBean.data.need_coin > balanceBean.data.platform_balance);
                }
            }

            @Override
            public void onFail(ApiError error) {
            }
        }
        );
    }

    /**
     * Shows server notices after login. If there are none, or the request fails, it goes on to
     * fetchRanking, so the post-login popups run in order: notices, ranking, bind phone.
     */
    public static void fetchNotice() {
        if (NoticeDialog.hasPendingPopup) return;
        // The guard flag is set before the login check, so a call without a logged-in user also
        // blocks later fetchNotice calls until something else resets the flag.
        NoticeDialog.hasPendingPopup = true;
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            BusyGuard.kickToLogin();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", userInfo.token);
        ApiService.main().getNotice(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<NoticeBean>() {
            @Override
            public void onNext(NoticeBean resp) {
                super.onNext(resp);
                if (resp != null && !Kits.Empty.check(resp.data)) {
                    NoticeDialog.notices = resp.data;
                    NoticeDialog.noticeIndex = 0;
                    // Stores the whole list and starts at the first notice. fetchRanking stays
                    // blocked while noticeIndex is below the list size.
                    NoticeDialog.showNotice(0);
                } else {
                    fetchRanking();
                }
            }

            @Override
            public void onFail(ApiError error) {
                handleFail(error, false);
                fetchRanking();
            }
        });
    }

    public static void fetchRanking() {
        // Skips when a ranking fetch is already marked, or when notices remain unshown. Example: 3
        // notices with noticeIndex 1 returns here; with noticeIndex 3 it goes on.
        if (RankingStore.fetching || (NoticeDialog.notices != null && NoticeDialog.noticeIndex < NoticeDialog.notices.size())) return;
        // Marked before the token check, so a missing token also leaves fetching set to true.
        RankingStore.fetching = true;
        final String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) {
            LogTool.e("未登录");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("os", "android");
        params.put("sdk_version", "3.3.2");
        ApiService.main().getRanking(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<RankingBean>() {
            @Override
            public void onNext(RankingBean resp) {
                super.onNext(resp);
                if (resp != null && !Kits.Empty.check(resp.data)) {
                    RankingStore.rankingData = resp.data;
                    RankingStore.show(0);
                } else {
                    // With no ranking to show, the chain moves on to the bind-phone prompt. The
                    // failure path does the same after its error handling.
                    BindPhoneDialog.promptBindPhoneIfNeeded();
                }
            }

            @Override
            public void onFail(ApiError error) {
                handleFail(error, false);
                BindPhoneDialog.promptBindPhoneIfNeeded();
            }
        });
    }
    /**
     * Asks the pay service whether the logged-in user may pay this amount, signed over app_id,
     * site_uid, amount and time sorted by key. Any successful response calls listener.onSuccess.
     */
    public static void checkIndent(String amount, final IndentCheckListener listener) {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            BusyGuard.kickToLogin();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("site_uid", userInfo.account);
        params.put("amount", amount);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(params));
        params.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiService.pay().indentCheck(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult resp) {
                super.onNext(resp);
                listener.onSuccess();
            }

            @Override
            public void onFail(ApiError error) {
                super.onFail(error);
                // Type 407 opens real-name verification. Other failures get only the base handling
                // and do not call the listener.
                if (error.getType() == 407) AuthNameDialog.showAuth();
            }
        });
    }
    /**
     * Fetches the red/white list config for the logged-in user. Without user info it shows a toast
     * and goes back to login without calling the listener.
     */
    public static void fetchRedWhiteConfig(BaseHttpListener<RedWhiteConfigBean> listener) {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            BusyGuard.kickToLogin();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", userInfo.token);
        params.put("is_simulator", EmulatorDetectUtil.a(AwSDK.mActivity) +"");
        ApiService.main().getRedWhiteConfig(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(listener);
    }

    /**
     * Ends the session. The server logout is sent only when a token exists, and its result does
     * not delay the local logout.
     */
    public static void logout(int type) {
        final String token = MMKVUtils.getToken();
        if (!Kits.Empty.check(token)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            ApiService.main().logout(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<BaseHttpResult>() {
                @Override
                public void onNext(BaseHttpResult resp) {
                    super.onNext(resp);
                }

                @Override
                public void onFail(ApiError error) {
                    super.handleFail(error, false);
                }
            });
        }
        // Runs at once, whatever the server call returns and even without a token. type is passed
        // through to BusyGuard.
        BusyGuard.logout(type);
    }

    /**
     * Deletes the account on the server. The local logout, with type 5, runs only after the server
     * accepts.
     */
    public static void accountLogOff() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiService.main().accountLogOff(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult resp) {
                super.onNext(resp);
                BusyGuard.logout(5);
            }

            @Override
            public void onFail(ApiError error) {
                super.handleFail(error, false);
            }
        });
    }

    /**
     * Fetches community VIP info and passes the data section to the game as a JSON string. A null
     * response or null data leaves the game un-notified.
     */
    public static void fetchCommunityVip() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("sdk_version", "3.3.2");
        params.put("app_version", Kits.Package.getVersionName());
        params.put("package_name", DeviceUtil.getPackageName());
        params.put("channel_id", ChannelManage.channelId);
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiService.main().getCommunityVipInfo(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<CommunityVipInfo>() {
            @Override
            public void onNext(CommunityVipInfo communityVipInfo) {
                super.onNext(communityVipInfo);
                if (communityVipInfo != null && communityVipInfo.data != null) {
                    AwSDKNotifier.notifyCommunityVipInfo(FastJsonUtils.toJson(communityVipInfo.data));
                }
            }

            @Override
            public void onFail(ApiError error) {
                super.handleFail(error, false);
            }
        });
    }

    /**
     * Creates a server order for a native or coin payment and then starts the matching flow: the
     * WeChat pay handler, the Alipay launcher, or an immediate success for platform-coin
     * ("PAY_PC") orders. The channel field depends on the pay type, and a type outside the three
     * known ones sends no channel. Failures report to the game, or reset pending coins, and some
     * error types open follow-up dialogs.
     */
    public static void pay(final String payType, final PayData payData) {
        final Activity activity = AwSDK.mActivity;
        ProgressDialogUtil.getInstance().show(activity);
        Map<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        // The char 65535 (its largest value) means "no match". It stays when payType is none of
        // the three strings.
        char typeIndex = 65535;
        // The switch selects by hashCode, and each case confirms with equals, so a hash collision
        // with another string does not match.
        switch (payType.hashCode()) {
            case -1941861110:
                if (payType.equals("PAY_PC")) typeIndex = 2;
                break;
            case 776502753:
                if (payType.equals("PAY_ALIPAY")) typeIndex = 0;
                break;
            case 1399887353:
                if (payType.equals("PAY_WEIXIN")) typeIndex = 1;
                break;
        }
        if (typeIndex == 0) {
            params.put("channel", Constants.ALI_PAY_CHANNEL_NO + "");
        } else if (typeIndex == 1) {
            params.put("channel", Constants.WX_PAY_CHANNEL_NO + "");
        } else if (typeIndex == 2) {
            params.put("channel", Constants.PC_PAY_CHANNEL_NO + "");
        }
        // Millisecond timestamp, covered by the sign below.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("amount", payData.amount);
        params.put("original_amount", payData.original_amount);
        params.put("amount_unit", payData.amount_unit);
        params.put("ext", payData.ext);
        params.put("item_id", payData.goodsId);
        params.put("item_name", payData.goodsName);
        params.put("notify_url", payData.notify_url);
        params.put("out_trade_no", payData.orderNum);
        params.put("site_uid", payData.site_uid);
        params.put("channel_id", ChannelManage.channelId);
        params.put("package_name", DeviceUtil.getPackageName());
        params.put("app_ver", Kits.Package.getVersionName());
        params.put("sdk_ver", "3.3.2");
        // The coupon is sent as JSON only when it exists and has a cdkey. Otherwise the field is
        // left out and is not signed.
        if (!Kits.Empty.check(payData.getCoupon()) && !Kits.Empty.check(payData.getCoupon().cdkey)) {
            params.put("coupon", FastJsonUtils.toJson(payData.getCoupon()));
        }
        // Signs every field above, sorted by key, including the optional coupon.
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY));
        ApiService.pay().getPayResult(params).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new BaseHttpListener<PayResultBean>() {
            @Override
            public void onNext(PayResultBean resp) {
                super.onNext(resp);
                if (resp.data != null) {
                    // This switch numbers the types differently from the one above: WeChat is 0,
                    // Alipay 1 and PC 2, while the first switch used Alipay 0 and WeChat 1.
                    char typeIndex = 65535;
                    switch (payType.hashCode()) {
                        case -1941861110:
                            if (payType.equals("PAY_PC")) typeIndex = 2;
                            break;
                        case 776502753:
                            if (payType.equals("PAY_ALIPAY")) typeIndex = 1;
                            break;
                        case 1399887353:
                            if (payType.equals("PAY_WEIXIN")) typeIndex = 0;
                            break;
                    }
                    // WeChat: record the order as "wechat" and pass the server data to the pay
                    // callback handler.
                    if (typeIndex == 0) {
                        recordPayResult(resp.data, "wechat", payData);
                        PayCallbackHolder.handle(resp.data, payData);
                    } else if (typeIndex != 1) {
                        if (typeIndex == 2) {
                            ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
                            recordPayResult(resp.data, payType, payData);
                            payData.setPayType(payType);
                            AwSDKNotifier.payFinishListener();
                            // A PC order is complete once the server creates it, so finish and
                            // success are reported at once with the game's and the SDK's order
                            // numbers.
                            AwSDKNotifier.paySuccessListener(payData.orderNum, resp.data.ORDER_NO, "PAY_PC");
                        }
                    } else {
                        recordPayResult(resp.data, "alipay", payData);
                        AliPayLauncher.launch(resp.data, payData);
                    }
                } else {
                    // An empty response fails the order. For a coin order it clears pendingCoins
                    // instead of notifying the game. PC orders get the toast only.
                    String msg = ResourceUtil.getString("aw_pay_interface_data_empty");
                    ToastUtil.toast(msg);
                    if (payData.isCoin()) {
                        PayDialog.pendingCoins = 0.0d;
                    } else if (!payType.equals("PAY_PC")) {
                        AwSDKNotifier.payFailListener(payData.orderNum, "", payType, msg);
                    }
                }
            }

            // Saves the order for the later result check, under the given type and the server's
            // ORDER_NO. Native payments are checked 3000 ms later; coin orders are not recorded at
            // all.
            public void recordPayResult(PayResultBean.DataBean dataBean, String payType, PayData payData) {
                // Coin orders return before setPayType, so their pay type stays as it was.
                if (payData.isCoin()) return;
                payData.setPayType(payType);
                payData.setSdkOrderNum(dataBean.ORDER_NO);
                MMKVUtils.savePayIndent(payData);
                if (!payType.equals("PAY_PC")) {
                    // The delay gives the native pay app time to start before the first status
                    // query. PC orders skip the check because they were already reported as paid.
                    MainLooper.getInstance().postDelayed(() -> new PayResultChecker().check(payData, false), 3000L);
                }
            }

            @Override
            public void onFail(ApiError error) {
                super.onFail(error);
                // Native non-coin failures go to the game's fail listener with the server message.
                // PC non-coin failures skip this and go straight to the type checks below.
                if (!payType.equals("PAY_PC") && !payData.isCoin()) {
                    AwSDKNotifier.payFailListener(payData.orderNum, "", payType, error.getMessage());
                } else if (payData.isCoin()) {
                    PayDialog.pendingCoins = 0.0d;
                    ToastUtil.toast(error.getMessage());
                    return;
                }
                // Type 407 starts session recovery and opens real-name verification with a
                // PayHandData holding this type and order, so the payment can go on after
                // verification.
                if (error.getType() == 407) {
                    SessionRecovery.recover(payData.isCoin());
                    AuthNameDialog.showAuthForPay(true, new PayHandData(payType, payData));
                } else if (error.getType() == 409) {
                    fetchPcRechargeGears(true);
                }
            }
        });
    }
}
