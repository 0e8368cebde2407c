/*
 * Receives the outcome of the exit prompt: confirmed or cancelled.
 */
package com.beldano.sdk.callback;

/**
 * 退出游戏弹窗的结果：确认退出或取消。
 */
public interface ExitListener {

    void onSuccess();

    void onCancel();
}
