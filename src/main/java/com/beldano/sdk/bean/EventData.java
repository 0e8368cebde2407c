/*
 * Carries one batch of tracking events. Shared device, app and account fields appear once,
 * followed by a list of events, each with a name, a millisecond time and free-form properties.
 * EventV3Data extends this class unchanged.
 */
package com.beldano.sdk.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据中心2.0 上报的一组事件：公共信息 + 事件列表
 */
public class EventData {
    public String app_id;
    /**
     * 游戏设置的上报游戏id（AwSDK.setReportGameId）
     */
    public String game_id;
    public String channel_id;
    /**
     * 当前登录账号，未登录为空
     */
    public String account;
    public String device_id;
    public String oaid;
    public String imei;
    public String os;
    public String sdk_version;
    public String app_version;
    public String package_name;
    /**
     * Starts as an empty list, so events can be appended without a null check.
     */
    public List<EventsBean> events = new ArrayList<>();

    public static class EventsBean {
        /**
         * 事件名
         */
        public String event;
        /**
         * 事件发生时间（毫秒）
         */
        public long time;
        public Map<String, Object> properties = new HashMap<>();
    }
}
