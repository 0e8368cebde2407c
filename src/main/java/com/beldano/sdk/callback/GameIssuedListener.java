/*
 * Receives data the server sends down for the game, as JSON.
 */
package com.beldano.sdk.callback;

/**
 * 服务端下发给游戏的数据。
 */
public interface GameIssuedListener {

    void issued(String json);
}
