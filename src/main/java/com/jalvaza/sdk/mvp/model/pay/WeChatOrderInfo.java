/*
 * Read-only holder of the WeChat payment web page address returned by placing an order.
 */
package com.jalvaza.sdk.mvp.model.pay;

/**
 * 微信下单结果
 */
public class WeChatOrderInfo {
    //微信支付网页地址
    private String pay_url;

    public String getPay_url() {
        return pay_url;
    }
}
