/*
 * Receives the text of the anti-addiction notice when it is displayed.
 */
package com.beldano.sdk.callback;

/**
 * 防沉迷提示显示时回调，msg 为提示内容。
 */
public interface ShowIndulgeHintListener {

    void onShow(String msg);
}
