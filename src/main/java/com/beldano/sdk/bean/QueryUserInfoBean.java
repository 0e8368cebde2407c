/*
 * Adds data to the common code and msg; DataBean inherits every field of AuthNameBean.DataBean and
 * adds an int is_cert.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 查询用户实名信息接口返回：实名认证的信息加上是否已实名
 */
public class QueryUserInfoBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean extends AuthNameBean.DataBean {
        /**
         * 1 = 已实名
         */
        public int is_cert;
    }
}
