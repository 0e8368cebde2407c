package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 查询用户实名信息接口返回
 */
public class QueryUserInfoBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 1 = 已实名
         */
        public int is_cert;
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        public int left_play_time;
        public String msg;
    }
}
