/*
 * Adds data with a list of scrolling messages to the common code and msg; each entry pairs its
 * text with the number of times it scrolls.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;

/**
 * 滚动消息接口返回
 */
public class RollMsgBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {
            /**
             * 滚动显示的文字
             */
            public String content;
            /**
             * 滚动次数
             */
            public int times;
        }
    }
}
