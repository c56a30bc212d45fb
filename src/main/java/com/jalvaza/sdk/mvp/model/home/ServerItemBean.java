/*
 * Read-only record of one game server's name and opening time, held both as text and as a
 * timestamp.
 */
package com.jalvaza.sdk.mvp.model.home;

/**
 * 开服信息
 */
public class ServerItemBean {
    //区服名称
    private String server_name;
    //开服时间 yyyy-MM-dd HH:mm:ss
    private String star_time;
    //开服时间戳（秒）
    private long star_timestamp;

    public String getServer_name() {
        return server_name;
    }

    public String getStar_time() {
        return star_time;
    }

    /**
     * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date, so 60 becomes
     * 60000.
     */
    public long getStar_timestamp() {
        return star_timestamp;
    }
}
