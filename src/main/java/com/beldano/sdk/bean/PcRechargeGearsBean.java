package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;

/**
 * 平台币充值档位接口返回
 */
public class PcRechargeGearsBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public PlatformBean platform;
        public CouponSwitchBean coupon;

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
