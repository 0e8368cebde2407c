/*
 * Called with no arguments once the pre-order check has passed.
 */
package com.beldano.sdk.callback;

/**
 * 下单前检查通过的回调。
 */
public interface IndentCheckListener {

    void onSuccess();
}
