package com.beldano.sdk.bean;

/**
 * 游戏上报的广告信息
 */
public class AdReportData {
    /**
     * 广告位
     */
    public String ad_place;
    /**
     * 广告类型，如 reward_video
     */
    public String ad_type;
    /**
     * 广告平台
     */
    public String ad_platform;
    public String ad_id;
    /**
     * 事件，如 show / click / reward
     */
    public String ad_event;
    public String ecpm;
}
