/*
 * Notified, without arguments, when the real-name verification dialog appears.
 */
package com.beldano.sdk.callback;

/**
 * 实名认证弹窗显示时回调。
 */
public interface ShowAuthNameListener {

    void onShow();
}
