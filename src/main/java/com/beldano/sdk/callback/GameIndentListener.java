package com.beldano.sdk.callback;

/**
 * 游戏订单查询结果：0 未完成初始化或请求失败，1 已支付，2 未支付。
 */
public interface GameIndentListener {

    void onResult(int status);
}
