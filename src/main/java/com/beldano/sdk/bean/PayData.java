package com.beldano.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One order as the game (or the coin recharge) hands it to the SDK. Stored as JSON by MMKVUtils,
 * so every property has a public field or a getter/setter pair.
 */
public class PayData {

    /**
     * 支付金额（元），字符串形式
     */
    public String amount;
    /**
     * 使用代金券前的原价，未使用时为空
     */
    public String original_amount;
    public String amount_unit;
    /**
     * 透传参数（PayExtData 的 json）
     */
    public String ext;
    public String goodsId;
    public String goodsName;
    public String notify_url;
    /**
     * 游戏方订单号
     */
    public String orderNum;
    public String site_uid;

    /**
     * 支付方式，如 PAY_ALIPAY、PAY_H5_WEIXIN、PAY_PC
     */
    private String payType;
    private double amountDouble;
    /**
     * 是否为平台币充值订单
     */
    private boolean coin;
    private Coupon coupon;
    /**
     * SDK 服务端下单返回的订单号
     */
    private String sdkOrderNum;

    public PayData() {
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public double getAmountDouble() {
        return amountDouble;
    }

    public void setAmountDouble(double amountDouble) {
        this.amountDouble = amountDouble;
    }

    public boolean isCoin() {
        return coin;
    }

    public void setCoin(boolean coin) {
        this.coin = coin;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public String getSdkOrderNum() {
        return sdkOrderNum;
    }

    public void setSdkOrderNum(String sdkOrderNum) {
        this.sdkOrderNum = sdkOrderNum;
    }

    /**
     * True when the order already carries a pay method (chosen earlier, e.g. before a real-name
     * check interrupted it), so the pay config goes straight to that method instead of the dialog.
     */
    @JSONField(serialize = false)
    public boolean isH5() {
        return payType != null && !payType.isEmpty();
    }

    /**
     * 下单时附带的代金券
     */
    public static class Coupon {
        public String cdkey;
    }
}
