/*
 * Adds the order status int to the common code and msg.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 订单状态查询接口返回
 */
public class IndentStatusBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 0 未支付，非 0 已支付
         */
        public int status;
    }
}
