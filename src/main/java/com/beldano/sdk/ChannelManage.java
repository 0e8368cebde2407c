package com.beldano.sdk;

/**
 * 渠道信息，初始化时从 manifest 的 meta-data（AW_CHANNEL_ID / AW_CHANNEL_TYPE）读入
 */
public class ChannelManage {

    /**
     * 渠道id
     */
    public static String channelId = "";
    /**
     * 渠道类型
     */
    public static String channelType = "";
}
