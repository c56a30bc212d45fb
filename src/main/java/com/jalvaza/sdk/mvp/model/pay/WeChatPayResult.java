/*
 * Outer wrapper of that JSON, whose only field is the data object.
 */
package com.jalvaza.sdk.mvp.model.pay;

/**
 * 微信支付网页通过 JS 回传的 JSON：{"data":{"result":1,"msg":"..."}}
 */
public class WeChatPayResult {
    private WeChatPayBean data;

    public WeChatPayBean getData() {
        return data;
    }
}
