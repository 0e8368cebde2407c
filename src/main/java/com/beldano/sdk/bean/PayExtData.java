package com.beldano.sdk.bean;

/**
 * 支付透传参数，序列化为 json 放入 PayData.ext
 */
public class PayExtData {
    /**
     * 区服id
     */
    public String server_id;
    /**
     * 角色id
     */
    public String role_id;
}
