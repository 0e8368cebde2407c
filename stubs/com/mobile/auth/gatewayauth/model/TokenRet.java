// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth, not served): a result as JSON (code, msg,
// token, vendorName).
package com.mobile.auth.gatewayauth.model;

import com.alibaba.fastjson.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;
    private String vendorName;

    public TokenRet(String code, String msg, String token, String vendorName) {
        this.code = code;
        this.msg = msg;
        this.token = token;
        this.vendorName = vendorName;
    }

    public static TokenRet fromJson(String json) {
        JSONObject o = JSONObject.parseObject(json);
        return new TokenRet(o.getString("code"), o.getString("msg"), o.getString("token"), o.getString("vendorName"));
    }

    public String toJsonString() {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        if (token != null) o.put("token", token);
        if (vendorName != null) o.put("vendorName", vendorName);
        return o.toJSONString();
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
