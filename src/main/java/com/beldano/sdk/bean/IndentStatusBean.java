package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 订单状态查询接口返回
 */
public class IndentStatusBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        /**
         * SDK 订单号
         */
        public String order_no;
        /**
         * 游戏方订单号
         */
        public String out_trade_no;
        public String amount;
        /**
         * 0 未支付，非 0 已支付
         */
        public int status;
    }
}
