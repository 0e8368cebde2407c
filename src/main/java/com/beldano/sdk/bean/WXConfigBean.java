/*
 * Adds the WeChat app id to the common code and msg.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 微信 appid 配置接口返回
 */
public class WXConfigBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public String weixin_appid;
    }
}
