/*
 * Keeps SDK state in one private SharedPreferences file. Flags and timestamps are stored directly,
 * while beans go through getObj and putObj as JSON. Every accessor opens the file through sp(),
 * which needs AwSDK.mApplication or AwSDK.mActivity to be set first. The user section keeps the
 * current user and a list of accounts with the most recent first. saveEventData fills an event
 * with device and app fields from Constants, ChannelManage and DeviceUtil, then queues it in both
 * EventCacheV2 and EventCacheV3. Writes use apply(), so they are committed asynchronously.
 */
package com.beldano.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.reward.EventCacheV2;
import app.reward.EventCacheV3;

/**
 * 本地存储（SharedPreferences "aw_sdk_mmkv"），对象以 JSON 保存
 */
public class MMKVUtils {

    public static final String FILE_NAME = "aw_sdk_mmkv";

    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_USER_INFO_LIST = "user_info_list";
    private static final String KEY_SDK_CONFIG = "sdk_config";
    private static final String KEY_PAY_INDENT = "pay_indent";
    private static final String KEY_H5_PAY_INDENT = "h5_pay_indent";
    private static final String KEY_CHECK_AGREE = "check_agree_agreement";
    private static final String KEY_AGREE_REPORTED = "agree_agreement_reported";
    private static final String KEY_AUTH_NAME_TOAST = "show_auth_name_toast";
    private static final String KEY_VERSION_DIALOG_TIME = "last_show_version_dialog_time";
    private static final String KEY_TEXT_CHECKED_TIME = "text_last_checked_time";
    private static final String KEY_IMAGE_CHECKED_TIME = "image_last_checked_time";
    private static final String KEY_ENTER_GAME_TIME = "last_enter_game_time";
    private static final String KEY_MINI_GAME_TIME = "mini_game_auto_show_time";
    /**
     * Joined with an event name to form one boolean key per event in isNeedReport.
     */
    private static final String KEY_REPORTED_PREFIX = "reported_";

    /**
     * Sent as sdk_version with every event built in saveEventData.
     */
    private static final String SDK_VERSION = "3.3.2";

    private static SharedPreferences sp() {
        // Uses the application context first and falls back to the activity. Calling any accessor
        // before either is set throws IllegalStateException.
        Context context = AwSDK.mApplication != null ? AwSDK.mApplication : AwSDK.mActivity;
        if (context == null) {
            throw new IllegalStateException("AwSDK.mApplication is null");
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static <T> T getObj(String key, Class<T> clazz) {
        String json = sp().getString(key, "");
        // An absent key reads as "" and returns null without parsing.
        if (Kits.Empty.check(json)) {
            return null;
        }
        try {
            return FastJsonUtils.toObj(json, clazz);
        } catch (RuntimeException e) {
            LogTool.e("read " + key + " fail: " + e.getMessage());
            return null;
        }
    }

    private static void putObj(String key, Object obj) {
        // Passing null deletes the key, so a later getObj returns null.
        if (obj == null) {
            sp().edit().remove(key).apply();
        } else {
            sp().edit().putString(key, FastJsonUtils.toJson(obj)).apply();
        }
    }

    // ---------------- 用户 ----------------

    /**
     * 当前登录用户的 token，未登录为 ""
     */
    public static String getToken() {
        LoginResultBean.DataBean userInfo = getUserInfo();
        // getUserInfo returns null for missing or unreadable data; both that case and a null token
        // give "".
        return userInfo == null || userInfo.token == null ? "" : userInfo.token;
    }

    /**
     * 当前登录用户，未登录为 null
     */
    public static LoginResultBean.DataBean getUserInfo() {
        return getObj(KEY_USER_INFO, LoginResultBean.DataBean.class);
    }

    /**
     * 保存当前用户，并放到本机登录过的账号列表最前面（同账号替换）
     */
    public static synchronized void saveUserInfo(LoginResultBean.DataBean userInfo) {
        if (userInfo == null) {
            return;
        }
        // The current user is written before the list is rebuilt. The method is synchronized so
        // that two concurrent saves cannot both read the old list and drop an entry.
        putObj(KEY_USER_INFO, userInfo);
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        Iterator<LoginResultBean.DataBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            LoginResultBean.DataBean item = iterator.next();
            // Null entries are purged as well. Entries with a null account are kept, and an
            // incoming user whose account is null matches no entry.
            if (item == null || (item.account != null && item.account.equals(userInfo.account))) {
                iterator.remove();
            }
        }
        // Example: with a stored list [B, A, C], saving A removes the old A and gives [A, B, C].
        list.add(0, userInfo);
        putObj(KEY_USER_INFO_LIST, list);
    }

    /**
     * 退出登录：清掉当前用户（账号列表保留）
     */
    public static void clearUserInfo() {
        // Only the current-user key is removed, so getToken returns "" afterwards.
        sp().edit().remove(KEY_USER_INFO).apply();
    }

    /**
     * 本机登录过的账号，最近登录的在前
     */
    public static ArrayList<LoginResultBean.DataBean> getUserInfoList() {
        String json = sp().getString(KEY_USER_INFO_LIST, "");
        ArrayList<LoginResultBean.DataBean> list = new ArrayList<>();
        // A missing key or a parse failure leaves an empty but mutable list, so saveUserInfo can
        // add to it directly.
        if (!Kits.Empty.check(json)) {
            try {
                List<LoginResultBean.DataBean> saved = FastJsonUtils.toList(json, LoginResultBean.DataBean.class);
                if (saved != null) {
                    list.addAll(saved);
                }
            } catch (RuntimeException e) {
                LogTool.e("read user list fail: " + e.getMessage());
            }
        }
        return list;
    }

    // ---------------- 配置与订单 ----------------

    public static SdkConfigBean.DataBean getSdkConfig() {
        return getObj(KEY_SDK_CONFIG, SdkConfigBean.DataBean.class);
    }

    public static void saveSdkConfig(SdkConfigBean.DataBean config) {
        putObj(KEY_SDK_CONFIG, config);
    }

    /**
     * 最近一笔 SDK 支付订单
     */
    public static void savePayIndent(PayData payData) {
        putObj(KEY_PAY_INDENT, payData);
    }

    /**
     * 最近一笔 H5 支付订单
     */
    public static void saveH5PayIndent(PayData payData) {
        putObj(KEY_H5_PAY_INDENT, payData);
    }

    // ---------------- 协议勾选 ----------------

    /**
     * 用户是否勾选了同意协议（默认未勾选）
     */
    public static boolean isCheckAgreeAgreement() {
        return sp().getBoolean(KEY_CHECK_AGREE, false);
    }

    public static void setCheckAgreeAgreement(boolean check) {
        sp().edit().putBoolean(KEY_CHECK_AGREE, check).apply();
    }

    /**
     * 首次同意协议事件是否还未上报
     */
    public static boolean needAgreeAgreementReport() {
        // Inverted so that a fresh install, which has no key, reports that the event still needs
        // sending.
        return !sp().getBoolean(KEY_AGREE_REPORTED, false);
    }

    public static void setNoNeedAgreeAgreementReport() {
        sp().edit().putBoolean(KEY_AGREE_REPORTED, true).apply();
    }

    // ---------------- 各种提示的时间记录 ----------------

    public static boolean isShowAuthNameToast() {
        // Defaults to true, so the toast shows until setShowAuthNameToast(false) is stored.
        return sp().getBoolean(KEY_AUTH_NAME_TOAST, true);
    }

    public static void setShowAuthNameToast(boolean show) {
        sp().edit().putBoolean(KEY_AUTH_NAME_TOAST, show).apply();
    }

    /**
     * 更新弹窗上次显示时间（秒）
     */
    public static long getLastShowVersionDialogTime() {
        return sp().getLong(KEY_VERSION_DIALOG_TIME, 0L);
    }

    public static void resetShowVersionDialogTime(long timeS) {
        sp().edit().putLong(KEY_VERSION_DIALOG_TIME, timeS).apply();
    }

    /**
     * 文字公告上次点击时间（毫秒）
     */
    public static long getTextLastCheckedTime() {
        return sp().getLong(KEY_TEXT_CHECKED_TIME, 0L);
    }

    public static void setTextLastCheckedTime(long time) {
        sp().edit().putLong(KEY_TEXT_CHECKED_TIME, time).apply();
    }

    /**
     * 图片公告上次显示时间（毫秒）
     */
    public static long getImageLastCheckedTime() {
        return sp().getLong(KEY_IMAGE_CHECKED_TIME, 0L);
    }

    public static void setImageLastCheckedTime(long time) {
        sp().edit().putLong(KEY_IMAGE_CHECKED_TIME, time).apply();
    }

    /**
     * 上次进入游戏（提示绑定手机）的时间（毫秒）
     */
    public static long getLastEnterGameTime() {
        return sp().getLong(KEY_ENTER_GAME_TIME, 0L);
    }

    public static void setLastEnterGameTime(long time) {
        sp().edit().putLong(KEY_ENTER_GAME_TIME, time).apply();
    }

    /**
     * 小游戏今天是否还未自动弹出过
     *
     * @param record 为 true 且返回 true 时记下今天已弹出
     */
    public static boolean isAutoShowMiniGame(boolean record) {
        long last = sp().getLong(KEY_MINI_GAME_TIME, 0L);
        // A stored 0 means the game was never shown. Otherwise it may show again once the calendar
        // day changes.
        if (last > 0 && isSameDay(last, System.currentTimeMillis())) {
            return false;
        }
        // With record false the method only checks, so callers can query without using up today's
        // show.
        if (record) {
            sp().edit().putLong(KEY_MINI_GAME_TIME, System.currentTimeMillis()).apply();
        }
        return true;
    }

    /**
     * Compares year and day-of-year in the default time zone. For example, 23:59 and 00:01 the
     * next day count as different days although they are two minutes apart.
     */
    private static boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    // ---------------- 数据中心事件 ----------------

    /**
     * 只上报一次的事件：第一次调用返回 true 并记下，以后返回 false
     */
    public static boolean isNeedReport(String eventName) {
        String key = KEY_REPORTED_PREFIX + eventName;
        // The key is set before true is returned, so only the first call for a given event name
        // returns true while the preferences persist.
        if (sp().getBoolean(key, false)) {
            return false;
        }
        sp().edit().putBoolean(key, true).apply();
        return true;
    }

    public static void saveEventData(String eventName) {
        EventData.EventsBean bean = new EventData.EventsBean();
        bean.event = eventName;
        saveEventData(bean);
    }

    /**
     * 记录一个 SDK 事件，加上公共信息后放入数据中心2.0 与 3.0（SDK 系统事件）的待上报缓存
     */
    public static void saveEventData(EventData.EventsBean bean) {
        // Beans without an event name are dropped without logging.
        if (bean == null || Kits.Empty.check(bean.event)) {
            return;
        }
        // A time of 0 is treated as unset and gets the current milliseconds; a time supplied by
        // the caller is kept.
        if (bean.time == 0) {
            bean.time = System.currentTimeMillis();
        }
        LoginResultBean.DataBean userInfo = getUserInfo();
        // Events saved while logged out carry an empty account.
        String account = userInfo == null || userInfo.account == null ? "" : userInfo.account;

        EventData data = new EventData();
        data.app_id = Constants.APP_ID;
        data.game_id = Constants.REPORT_GAME_ID;
        data.channel_id = ChannelManage.channelId;
        data.account = account;
        data.device_id = DeviceUtil.getAndroidId();
        data.oaid = Constants.OAID;
        data.imei = Constants.IMEI;
        data.os = "android";
        data.sdk_version = SDK_VERSION;
        data.app_version = Kits.Package.getVersionName();
        data.package_name = DeviceUtil.getPackageName();
        data.events.add(bean);
        // Each call queues a group that holds only this one event.
        EventCacheV2.add(data);

        // 3.0 gets its own copy of the same group
        EventCacheV3.add(FastJsonUtils.toObj(FastJsonUtils.toJson(data), EventV3Data.class), true);
        LogTool.v("aw_event", "保存事件：" + bean.event);
    }
}
