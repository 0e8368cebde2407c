/*
 * Reports a payment outcome; cancel passes only the order number, failure adds errMsg.
 */
package com.beldano.sdk.callback;

/**
 * 支付结果回调。
 */
public interface PayListener {

    void onSuccess(String orderNum, String sdkOrderNum, String payType);

    void onFail(String orderNum, String sdkOrderNum, String payType, String errMsg);

    void onCancel(String orderNum);
}
