/*
 * Copies three entries out of the map returned by the Alipay SDK into fields.
 */
package com.jalvaza.sdk.mvp.model.pay;

import java.util.Map;

/**
 * 支付宝 SDK 的支付结果：9000 成功，8000 处理中，其他为失败
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Absent keys leave their fields null; only resultStatus can be read back from outside.
     */
    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
