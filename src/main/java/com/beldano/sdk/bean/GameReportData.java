/*
 * Holds one role report from the game: the moment, the server, the role and its levels.
 */
package com.beldano.sdk.bean;

/**
 * 游戏上报的角色信息
 */
public class GameReportData {
    /**
     * 上报时机，如 create_role / enter_server / level_up
     */
    public String event;
    public String server_id;
    public String server_name;
    public String role_id;
    public String role_name;
    public int role_level;
    public int vip_level;
}
