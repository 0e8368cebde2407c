/*
 * Adds a list of coupons to the common code and msg; data stays null unless it is filled.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;

/**
 * 可用代金券列表接口返回
 */
public class CouponBean extends BaseHttpResult {

    public List<DataBean> data;

    public static class DataBean {
        /**
         * Amounts and dates are strings, so reduce and min_amount must be parsed before they are
         * compared: as text, "10" sorts before "9".
         */
        public String id;
        /**
         * 代金券码，下单时传给服务端
         */
        public String cdkey;
        public String name;
        /**
         * 抵扣金额（元）
         */
        public String reduce;
        /**
         * 满多少元可用
         */
        public String min_amount;
        /**
         * 到期时间
         */
        public String end_time;
        /**
         * 1 = 选中（本地状态）
         */
        public int isSelect;
    }
}
