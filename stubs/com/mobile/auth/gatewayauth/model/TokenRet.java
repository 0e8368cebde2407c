// Stand-in for the carrier one-key login SDK.
package com.mobile.auth.gatewayauth.model;

import com.alibaba.fastjson.JSONObject;

public class TokenRet {
    private final JSONObject json;

    private TokenRet(JSONObject json) { this.json = json; }
    public static TokenRet fromJson(String json) { return new TokenRet(JSONObject.parseObject(json)); }
    public String getCode() { return json.getString("code"); }
    public String getMsg() { return json.getString("msg"); }
    public String getToken() { return json.getString("token"); }
}
