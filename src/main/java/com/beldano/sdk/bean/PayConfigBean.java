/*
 * Adds the pay setup to the common code and msg: allowed pay methods, the H5 pay url,
 * platform-coin settings and a coupon switch. PcRechargeGearsBean extends this class unchanged, so
 * both answers share this data shape.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;

/**
 * 支付配置接口返回
 */
public class PayConfigBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 可用支付方式，如 PAY_ALIPAY、PAY_WEIXIN、PAY_H5_ALIPAY、PAY_H5_WEIXIN
         */
        public List<String> pay_type;
        /**
         * H5 支付页地址，为空则不走 H5
         */
        public String h5_pay;
        /**
         * Neither nested object has an initializer, so both stay null unless filled; read them
         * with a null check.
         */
        public PlatformBean platform;
        public CouponSwitchBean coupon;

        /**
         * 平台币配置
         */
        public static class PlatformBean {
            /**
             * 充值档位（平台币数量）
             */
            public List<String> charge_item;
            public String notify_url;
            /**
             * 1 = 开启平台币
             */
            public int is_platform_coin;
            /**
             * 1 = 余额为 0 时也显示平台币支付
             */
            public int is_pay_platform_coin2;
            /**
             * 平台币余额
             */
            public double balance;
        }

        public static class CouponSwitchBean {
            /**
             * 1 = 开启代金券
             */
            public int is_coupon;
        }
    }
}
