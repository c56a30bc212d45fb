/*
 * Stand-in for the Alipay SDK's PayTask, for running on Robolectric (the Alipay SDK is not
 * served). It answers "6001" (the user cancelled) unless a test called setPaid(true); then it
 * reports the order paid to the order's notify_url, as Alipay would, and answers "9000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string of key=value pairs joined by '&' (out_trade_no, total_amount, notify_url).
 */
public class PayTask {

    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** Whether the next payments succeed (true) or are cancelled by the user (false, the default). */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    /** Blocks until the payment ends; answers resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
            return result;
        }
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        String tradeNo = order.get("out_trade_no");
        notifyPaid(order.get("notify_url"), tradeNo);
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                + tradeNo + "\",\"total_amount\":\"" + order.get("total_amount") + "\"}}");
        result.put("memo", "");
        return result;
    }

    private static void notifyPaid(String notifyUrl, String tradeNo) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8") + "&trade_status=TRADE_SUCCESS")
                        .getBytes(StandardCharsets.UTF_8));
            }
            connection.getInputStream().close();
            connection.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("Alipay notify failed: " + notifyUrl, e);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
