/*
 * Adds one account and its bound phone number to the common code and msg.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 通过手机号找回账号接口返回：手机号关联的账号
 */
public class FindAccountWithPhoneBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public String bind_phone;
        public String account;
    }
}
