/*
 * Holds one activity or guide list entry as plain fields with getters. An empty share_url means
 * the entry's activity details open instead of a guide web page.
 */
package com.jalvaza.sdk.mvp.model.strategy;

/**
 * 活动/攻略列表的一项
 */
public class StrategyItemBean {
    private String id;
    private String title;
    private String description;
    private String create_date;
    //攻略网页地址，为空时打开活动详情
    private String share_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getShare_url() {
        return share_url;
    }
}
