/*
 * Called once a WeChat bind succeeds; no failure method is declared.
 */
package com.beldano.sdk.callback;

/**
 * 绑定微信成功回调，weixinInfo 为服务端返回的微信信息。
 */
public interface BindWeChatListener {

    void bindSuccess(String weixinInfo);
}
