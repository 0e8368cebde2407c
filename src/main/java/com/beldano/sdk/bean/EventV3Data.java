package com.beldano.sdk.bean;

/**
 * 数据中心3.0 上报的一组事件：与 2.0 相同的公共信息 + 事件列表
 */
public class EventV3Data extends EventData {
}
