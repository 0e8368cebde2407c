/*
 * Adds the logged-in user to the common code and msg; DataBean carries the token, the account,
 * bind and real-name flags, and play-time limits.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 登录 / 刷新token / 修改密码 接口返回
 */
public class LoginResultBean extends BaseHttpResult {

    public DataBean data;

    /**
     * 登录用户信息，本地保存（MMKVUtils.saveUserInfo）并回调给游戏
     */
    public static class DataBean {
        public String account;
        /**
         * 显示的账号（别名）
         */
        public String show_account;
        public String token;
        /**
         * 登录方式，如 LOGIN_VISITOR、LOGIN_WEIXIN、LOGIN_PHONE
         */
        public String type;
        /**
         * 1 = 已绑定手机
         */
        public int is_bind_mobile;
        /**
         * 在本游戏注册的时间（秒）
         */
        public long new_game_user_regtime;
        /**
         * 当天已在线时长（秒）
         */
        public int online_time;
        /**
         * "1" = 已实名
         */
        public String is_cert;
        /**
         * These fields, together with birth_date, left_play_time and msg, repeat
         * AuthNameBean.DataBean without extending it; is_cert above is a String, whereas
         * QueryUserInfoBean.DataBean declares it as an int.
         */
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        /**
         * 剩余可玩时长（秒）
         */
        public int left_play_time;
        /**
         * 防沉迷提示内容
         */
        public String msg;
    }
}
