/*
 * Adds data to the common code and msg; the balance is an int while need_coin is a double.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 平台币余额接口返回
 */
public class BalanceBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 平台币余额
         */
        public int platform_balance;
        /**
         * 本单需要的平台币（金额 × 10）
         */
        public double need_coin;
    }
}
