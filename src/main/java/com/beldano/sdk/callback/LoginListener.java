/*
 * Receives the login result data on success, and an int state code on logout.
 */
package com.beldano.sdk.callback;

import com.beldano.sdk.bean.LoginResultBean;

/**
 * 登录成功与登出回调。
 */
public interface LoginListener {

    void onLoginSuccess(LoginResultBean.DataBean data);

    void onLogout(int state);
}
