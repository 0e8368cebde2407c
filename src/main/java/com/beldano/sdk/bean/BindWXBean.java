/*
 * Adds data to the common code and msg, holding the bound WeChat info as one string.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 绑定微信接口返回
 */
public class BindWXBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 绑定的微信信息（json 串），回调给游戏
         */
        public String weixin_info;
    }
}
