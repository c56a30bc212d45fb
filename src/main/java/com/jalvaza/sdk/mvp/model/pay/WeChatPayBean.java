/*
 * Inner part of the JSON the WeChat payment page sends back, holding the result code and message.
 */
package com.jalvaza.sdk.mvp.model.pay;

/**
 * 微信支付网页回传的结果：result 为 1 表示成功
 */
public class WeChatPayBean {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
