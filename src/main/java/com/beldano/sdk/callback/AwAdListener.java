/*
 * Callback the game implements to follow an ad through init, load, video start or error, reward
 * and close; the failure methods carry a message.
 */
package com.beldano.sdk.callback;

/**
 * 广告回调：初始化、加载、播放和奖励结果。
 */
public interface AwAdListener {

    void initSuccess();

    void initFailed(String msg);

    void loadSuccess();

    void loadFailed(String msg);

    void onVideoStart();

    void onVideoError(String msg);

    void onRewardVerify();

    void onVideoClosed();
}
