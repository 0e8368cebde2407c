/*
 * Signals, with no details, that the payment flow has finished.
 */
package com.beldano.sdk.callback;

/**
 * 支付流程结束回调。
 */
public interface PayFinishListener {

    void onFinish();
}
