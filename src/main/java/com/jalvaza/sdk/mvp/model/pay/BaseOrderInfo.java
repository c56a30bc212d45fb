/*
 * Read-only holder of the platform's game order number returned when an order is placed.
 */
package com.jalvaza.sdk.mvp.model.pay;

/**
 * 游戏下单结果
 */
public class BaseOrderInfo {
    //平台游戏订单号
    private String game_orderid;

    public String getGame_orderid() {
        return game_orderid;
    }
}
