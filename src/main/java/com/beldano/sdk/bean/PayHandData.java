package com.beldano.sdk.bean;

/**
 * A payment held back (e.g. by the real-name check) to be resumed later: the method and the order.
 */
public class PayHandData {
    public String payType;
    public PayData payData;

    public PayHandData() {
    }

    public PayHandData(String payType, PayData payData) {
        this.payType = payType;
        this.payData = payData;
    }
}
