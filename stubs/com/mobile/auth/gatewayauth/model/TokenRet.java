// Stand-in for the carrier one-key login SDK.
package com.mobile.auth.gatewayauth.model;

import com.alibaba.fastjson.JSONObject;

public class TokenRet {
    private final JSONObject o;

    private TokenRet(JSONObject o) { this.o = o; }
    public static TokenRet fromJson(String json) { return new TokenRet(JSONObject.parseObject(json)); }
    public String getCode() { return o.getString("code"); }
    public String getMsg() { return o.getString("msg"); }
    public String getToken() { return o.getString("token"); }
}
