/*
 * Receives the exchange result as a JSON string; no failure method is declared.
 */
package com.beldano.sdk.callback;

/**
 * 物品兑换结果回调。
 */
public interface ExchangeGamePropCallback {

    void onSuccessResult(String json);
}
