/*
 * Holds the SDK's runtime settings as public static, non-final fields, so every class reads and
 * writes one shared copy with no locking. Many fields share a name with a field of
 * SdkConfigBean.DataBean, and where that class uses a 0/1 int the field here is a boolean. Strings
 * start empty, lists start empty and mutable, ints start at 0, booleans start false, and the two
 * object fields start null, so anything read before it is assigned returns these defaults.
 */
package com.beldano.sdk;

import com.beldano.sdk.bean.SdkConfigBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK 运行参数：APP_ID / APP_KEY 来自 manifest 的 meta-data，其余来自服务端下发的 SDK 配置
 */
public class Constants {

    /**
     * 游戏 app id 与签名秘钥（meta-data AW_APP_ID / AW_APP_KEY）
     */
    public static String APP_ID = "";
    /**
     * Empty, not null, until assigned.
     */
    public static String APP_KEY = "";

    /**
     * 当前是否横屏
     */
    public static boolean IS_LANDSCAPE = false;
    /**
     * 登录框 logo 的 drawable 名，为空时不显示
     */
    public static String LOGO_RES = "";

    /**
     * 用户协议 / 隐私政策 / 儿童隐私 / 第三方共享 地址
     */
    public static String AGREEMENT_URL = "";
    public static String PRIVACY_URL = "";
    public static String CHILDREN_URL = "";
    public static String THREE_SHARE_URL = "";

    /**
     * 客服页地址及客服信息
     */
    public static String KEFU_MENU_URL = "";
    /**
     * Has no initializer, so it is null until assigned; check it before reading its fields.
     */
    public static SdkConfigBean.DataBean.KefuBean KEFU_BEAN;
    public static boolean IS_SHOW_SERVICE_DIALOG = false;

    /**
     * 登录页默认勾选协议；隐私弹窗同意后显示权限说明
     */
    public static boolean IS_AGREE_POLICY = false;
    public static boolean IS_SHOW_PRIVACY_EXPLAIN = false;

    /**
     * 主要登录方式与更多登录方式
     */
    public static List<String> LOGIN_TYPE_LIST = new ArrayList<>();
    /**
     * Both lists are non-null and mutable from the start; reassigning either one replaces it for
     * every reader.
     */
    public static List<String> MORE_LOGIN_TYPE_LIST = new ArrayList<>();
    /**
     * 一键登录秘钥
     */
    public static String PHONE_ONE_KEY_SECRET = "";

    /**
     * 微信 app id（服务端获取）
     */
    public static String WX_APP_ID = "";

    /**
     * 支付：H5 支付地址、可用支付方式、各支付渠道号
     */
    public static String H5_PAY_URL = "";
    public static List<String> PAY_TYPE_LIST = new ArrayList<>();
    /**
     * These ints default to 0 until assigned.
     */
    public static int ALI_PAY_CHANNEL_NO;
    public static int WX_PAY_CHANNEL_NO;
    public static int PC_PAY_CHANNEL_NO;

    /**
     * 设备标识（游戏通过 AwSDK 传入或 SDK 获取）
     */
    public static String IMEI = "";
    public static String IMEI2 = "";
    public static String OAID = "";

    /**
     * 上报日志使用的游戏id
     */
    public static String REPORT_GAME_ID = "";

    /**
     * 防沉迷：策略（"" 为服务端控制）、未实名可玩时长、补充实名引导间隔、未成年工作日/节假日时长（秒）
     */
    public static String NAME_AUTH_STRATEGY = "";
    /**
     * Like the other limits below, this is 0 until assigned.
     */
    public static int EXP_LIMIT;
    public static int EXPIRE_GUIDE;
    public static int WORKDAY_LIMIT;
    public static int HOLIDAY_LIMIT;
    public static boolean IS_HOLIDAY = false;

    /**
     * 挽留礼包码及图片
     */
    public static String GIFT_CODE = "";
    public static String GIFT_IMG_URL = "";

    /**
     * 激励视频广告位：关卡 → 广告位id
     */
    public static Map<String, String> CONFIG_AD_IDS;

    /**
     * 是否已进入游戏主界面
     */
    public static boolean IS_ENTER_GAME_MAIN = false;
}
