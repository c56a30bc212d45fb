/*
 * Read-only result of placing an Alipay order: the platform order number and the signed order
 * string.
 */
package com.jalvaza.sdk.mvp.model.pay;

/**
 * 支付宝下单结果
 */
public class AliPayOrderInfo {
    //平台订单号
    private String orderid;
    //签好名的订单串，交给支付宝 SDK
    private String order_info;

    public String getOrderid() {
        return orderid;
    }

    public String getOrder_info() {
        return order_info;
    }
}
