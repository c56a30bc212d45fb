package com.jalvaza.sdk.mvp.view.enums;

/**
 * 礼包的操作状态，对应 GiftItemData 的 card_status
 */
public enum GiftOperateStatus {
    //可领取
    STATUS_RECEIVE(1),
    //已领取
    STATUS_RECEIVED(2),
    //已淘号
    STATUS_RECEIVED_WASH(3),
    //可淘号
    STATUS_AMOY_NO(4);

    /**
     * code is the card_status value; match on it, not on ordinal().
     */
    private int code;

    GiftOperateStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
