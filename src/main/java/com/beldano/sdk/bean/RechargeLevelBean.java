package com.beldano.sdk.bean;

/**
 * 平台币充值档位（列表项）
 */
public class RechargeLevelBean {
    /**
     * 档位平台币数量，自定义输入项为空串
     */
    public String level;
    /**
     * 1 = 自定义金额输入项
     */
    public int isEditext;
    /**
     * 1 = 选中
     */
    public int isSelect;
}
