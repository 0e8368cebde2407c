/*
 * Adds a list of accounts to the common code and msg; each entry holds the account, its displayed
 * form and its last login time.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;

/**
 * 通过设备找回账号接口返回：本设备登录过的账号
 */
public class FindAccountWithDeviceBean extends BaseHttpResult {

    public List<DataBean> data;

    public static class DataBean {
        public String account;
        public String show_account;
        /**
         * 最后登录时间
         */
        public String last_login_time;
    }
}
