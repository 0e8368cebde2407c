/*
 * Receives the user's game data as a JSON string on success.
 */
package com.beldano.sdk.callback;

/**
 * 用户游戏数据回调。
 */
public interface GameUserDataCallback {

    void onSuccessResult(String json);
}
