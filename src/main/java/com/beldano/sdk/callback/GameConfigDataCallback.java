/*
 * Receives game config data as one JSON string.
 */
package com.beldano.sdk.callback;

/**
 * 游戏配置数据回调。
 */
public interface GameConfigDataCallback {

    void onSuccessResult(String json);
}
