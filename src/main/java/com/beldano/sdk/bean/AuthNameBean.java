/*
 * Adds a data object to the common code and msg; QueryUserInfoBean.DataBean extends this DataBean
 * and adds is_cert.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 实名认证接口返回
 */
public class AuthNameBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        /**
         * 剩余可玩时长（秒）
         */
        public int left_play_time;
        public String msg;
    }
}
