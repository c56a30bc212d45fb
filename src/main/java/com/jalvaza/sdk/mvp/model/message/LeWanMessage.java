/*
 * Plain entity for one message-list entry, with eight fields matching the eight columns of
 * LE_WAN_MESSAGE. The generated DAO builds it through the full constructor on reads and calls the
 * getters on writes.
 */
package com.jalvaza.sdk.mvp.model.message;

/**
 * 乐玩消息：消息列表的一条，greenDAO 实体，也以 JSON 缓存在偏好里
 */
public class LeWanMessage {
    /**
     * A text identifier, not a database key: the table has no primary key, so nothing prevents two
     * rows with the same id.
     */
    private String id;
    //0 网页链接 1 客服对话
    private String type;
    private String name;
    private String content;
    private String time;
    private String url;
    private String icon_url;
    //1 已读 0 未读
    private int is_read;

    /**
     * Empty constructor for code that creates the object and fills it through setters.
     */
    public LeWanMessage() {
    }

    /**
     * Parameter order follows the table's column order, which the DAO's readEntity depends on when
     * it passes cursor values positionally.
     */
    public LeWanMessage(String id, String type, String name, String content, String time, String url, String icon_url, int is_read) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.content = content;
        this.time = time;
        this.url = url;
        this.icon_url = icon_url;
        this.is_read = is_read;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
