/*
 * Adds membership data to the common code and msg; expire_time is a long, so second counts beyond
 * the int range still fit.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 社区会员信息接口返回，data 以 json 回调给游戏
 */
public class CommunityVipInfo extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 1 = 是会员
         */
        public int is_vip;
        public int vip_level;
        /**
         * 会员到期时间（秒）
         */
        public long expire_time;
    }
}
