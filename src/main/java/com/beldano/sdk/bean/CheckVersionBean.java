/*
 * Adds the update check result to the common code and msg.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 版本检测接口返回
 */
public class CheckVersionBean extends BaseHttpResult {

    public DataBean data;

    /**
     * Unset int fields stay 0, which the comments below read as no update and as prompting every
     * time.
     */
    public static class DataBean {
        /**
         * 新版本 apk 下载地址，为空表示无更新
         */
        public String update_url;
        public String version_name;
        /**
         * 更新说明
         */
        public String update_info;
        /**
         * 0 不更新，1 提示更新，2 强制更新
         */
        public int update_type;
        /**
         * 提示更新的间隔天数，0 为每次都提示
         */
        public int notice_mode;
    }
}
