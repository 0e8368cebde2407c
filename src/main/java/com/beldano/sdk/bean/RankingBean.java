/*
 * Adds a list of image entries, each a picture url and a link, to the common code and msg.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;

/**
 * 排行榜（活动图）列表接口返回
 */
public class RankingBean extends BaseHttpResult {

    public List<DataBean> data;

    public static class DataBean {
        /**
         * 图片地址
         */
        public String pic;
        /**
         * 点击跳转地址
         */
        public String jump_link;    }
}
