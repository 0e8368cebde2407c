/*
 * Adds a list of notices to the common code and msg; data stays null unless it is filled.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;

/**
 * 公告列表接口返回
 */
public class NoticeBean extends BaseHttpResult {

    public List<DataBean> data;

    public static class DataBean {
        /**
         * COMMON 文字公告，IMAGE / ACT 图片公告，CLOSESERVER 停服公告
         */
        public String type;
        /**
         * Apart from isShow, which starts false for each notice created, the fields here come from
         * the server answer.
         */
        public String title;
        /**
         * 公告内容（html）
         */
        public String content;
        /**
         * 图片地址
         */
        public String pic;
        public String button_text;
        /**
         * 跳转的菜单地址，优先于 jump_link
         */
        public String jump_menu;
        public String jump_link;
        /**
         * EVERY_TIME 每次，ONCE_PER_DAY 每天一次
         */
        public String freq;
        /**
         * 本次是否已显示（本地状态）
         */
        public boolean isShow;
    }
}
