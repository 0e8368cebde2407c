/*
 * Adds the created order to the common code and msg: the SDK order number, plus either Alipay's
 * order string or WeChat's pay fields.
 */
package com.beldano.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.beldano.sdk.base.BaseHttpResult;

/**
 * 下单接口返回：SDK 订单号及拉起支付所需参数
 */
public class PayResultBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        /**
         * SDK 订单号
         */
        public String ORDER_NO;
        /**
         * 支付宝：订单信息串（PayTask.payV2 的参数）
         */
        public String PAY_INFO;
        /**
         * 微信：调起支付的参数
         */
        public String appid;
        public String partnerid;
        public String prepayid;
        @JSONField(name = "package")
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
