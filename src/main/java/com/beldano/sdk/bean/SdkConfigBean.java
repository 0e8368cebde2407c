/*
 * Adds the SDK's server configuration to the common code and msg. It covers legal and support
 * urls, login and pay channels, anti-addiction limits, prompts, ad ids, a float menu, and nested
 * data-center, splash-ad and support objects. Many fields share a name with a field in Constants.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;
import java.util.Map;

/**
 * SDK 初始化配置接口返回，data 本地保存（MMKVUtils.saveSdkConfig）并写入 Constants
 */
public class SdkConfigBean extends BaseHttpResult {

    /**
     * Like every field here without an initializer, data stays null (or 0 or false for primitives)
     * unless the parser fills it.
     */
    public DataBean data;

    public static class DataBean {
        /**
         * 用户协议 / 隐私政策 / 儿童隐私 / 第三方共享 地址
         */
        public String agreement_url;
        public String privacy_url;
        public String children_url;
        public String three_share_url;
        /**
         * 客服页地址，为空时用客服弹窗
         */
        public String kefu_menu_url;
        /**
         * 1 = 显示客服弹窗
         */
        public int is_show_service_dialog;
        /**
         * 1 = 登录页默认勾选协议
         */
        public int is_agree_policy;
        /**
         * 1 = 隐私弹窗同意后显示权限说明
         */
        public int is_show_privacy_explain;
        /**
         * 主要登录方式（第一页）与更多登录方式（第二页），如 LOGIN_ONEKEY、LOGIN_PHONE、LOGIN_ACCOUNT、LOGIN_WEIXIN、LOGIN_VISITOR
         */
        public List<String> login_type;
        /**
         * These are two separate lists; Constants keeps them as LOGIN_TYPE_LIST and
         * MORE_LOGIN_TYPE_LIST.
         */
        public List<String> more_login_type;
        /**
         * 一键登录秘钥
         */
        public String phone_one_key_secret;
        /**
         * 支付渠道号
         */
        public int ali_pay_channel_no;
        public int wx_pay_channel_no;
        public int pc_pay_channel_no;
        /**
         * 防沉迷策略，"" 为服务端控制，NORMAL 为本地计时
         */
        public String name_auth_strategy;
        /**
         * 未实名可玩时长（秒）
         */
        public int exp_limit;
        /**
         * 补充实名引导间隔（秒）
         */
        public int expire_guide;
        /**
         * 未成年工作日 / 节假日可玩时长（秒）
         */
        public int workday_limit;
        /**
         * Both limits are in seconds, so a one-hour limit arrives as 3600.
         */
        public int holiday_limit;
        /**
         * 1 = 今天是节假日
         */
        public int is_holiday;
        /**
         * 1 = 提示游客/微信用户绑定手机；注册满 bind_phone_days 天后提示
         */
        public int is_bind_phone;
        /**
         * A day count read together with is_bind_phone above: with a value of 3, the prompt waits
         * until the account is three days old.
         */
        public int bind_phone_days;
        /**
         * 1 = 显示滚动消息
         */
        public int is_show_roll_msg;
        /**
         * 1 = 更新 apk 用浏览器下载
         */
        public int is_download_by_browser;
        /**
         * 挽留礼包码及图片
         */
        public String gift_code;
        public String gift_img_url;
        /**
         * 激励视频广告位：关卡 → 广告位id
         */
        public Map<String, String> ad_ids;
        /**
         * 悬浮球菜单：key → 地址（如 minigame）
         */
        public Map<String, String> float_menu;
        /**
         * Each nested object stays null unless the reply fills it, so read dc, adv and kefu with a
         * null check.
         */
        public DCBean dc;
        public AdvBean adv;
        public KefuBean kefu;

        /**
         * 数据中心上报配置
         */
        public static class DCBean {
            /**
             * 非 0 = 上报到数据中心2.0 / 3.0
             */
            public int is_report_to_dc_v2;
            /**
             * Each version has its own switch and url, so v2 and v3 reporting are turned on
             * separately.
             */
            public int is_report_to_dc_v3;
            public String report_v2_url;
            public String report_v3_url;
            /**
             * 游戏的上报别名及加密秘钥（XXTea，APP_KEY 解密）
             */
            public String alias;
            public String key;
            /**
             * SDK 系统事件的上报别名及加密秘钥
             */
            public String awsdk_alias;
            /**
             * SDK events use their own alias and key, separate from the game's alias.
             */
            public String awsdk_key;
        }

        /**
         * 开屏广告
         */
        public static class AdvBean {
            /**
             * This flag is a boolean, unlike the 0/1 int flags elsewhere in this class.
             */
            public boolean is_show;
            public String img_full;
            public String img_normal;
            public String jump_url;
            public String package_name;
        }

        /**
         * 客服信息
         */
        public static class KefuBean {
            /**
             * KefuBean is also the type of Constants.KEFU_BEAN.
             */
            public String qq;
            public String weixin;
            public String phone;
            /**
             * 联系客服跳转地址
             */
            public String contact_kefu;
        }
    }
}
