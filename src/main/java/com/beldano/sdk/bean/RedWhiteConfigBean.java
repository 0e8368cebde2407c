/*
 * Adds one int, the simulator permission flag, to the common code and msg.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 模拟器黑白名单配置接口返回
 */
public class RedWhiteConfigBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 0 = 不允许模拟器进入游戏
         */
        public int is_allow_simulator;
    }
}
