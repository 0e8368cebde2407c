package com.beldano.sdk.callback;

/**
 * 刷新 token 失败回调。
 */
public interface RefreshTokenFailListener {

    void onFail();
}
