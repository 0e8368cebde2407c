package com.beldano.sdk.bean;

/**
 * 平台币充值档位接口返回，data 同支付配置（platform、coupon）
 */
public class PcRechargeGearsBean extends PayConfigBean {
}
