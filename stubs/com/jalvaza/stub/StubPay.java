/*
 * Stand-in for the platform's server, for running on Robolectric: game orders, LeCoin payment,
 * Alipay and WeChat payment orders, LeCoin recharge, and the pay records. An Alipay order is paid
 * only when the PayTask stand-in reports it paid to the notify path; a WeChat order is never paid.
 */
package com.jalvaza.stub;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory orders. A game order (pay/game_order) is settled by one payment: LeCoin at once, or an
 * Alipay / WeChat payment order. Payment orders with pay=1 are LeCoin recharges.
 */
class StubPay {

    /** pay_type codes of the channels, as the find-account form sends them */
    static final String PAY_TYPE_WECHAT = "39";
    static final String PAY_TYPE_ALIPAY = "11";
    static final String PAY_TYPE_LECOIN = "36";

    /** status codes of a record, as CostRecordInfo reads them */
    static final int STATUS_NEW = 0;
    static final int STATUS_SUCCESS = 1;

    private static class GameOrder {
        final String id;
        final StubAccounts.Account user;
        boolean paid;

        GameOrder(String id, StubAccounts.Account user) {
            this.id = id;
            this.user = user;
        }
    }

    private static class PayOrder {
        final String id;
        final StubAccounts.Account user;
        final GameOrder gameOrder;
        final String payType;
        final String typeName;
        final BigDecimal amount;
        final boolean recharge;
        final Date created = new Date();
        int status = STATUS_NEW;

        PayOrder(String id, StubAccounts.Account user, GameOrder gameOrder, String payType, String typeName, BigDecimal amount, boolean recharge) {
            this.id = id;
            this.user = user;
            this.gameOrder = gameOrder;
            this.payType = payType;
            this.typeName = typeName;
            this.amount = amount;
            this.recharge = recharge;
        }

        /** A CostRecordInfo. */
        Map<String, Object> toRecord(int index) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", index);
            record.put("type_name", typeName);
            record.put("amount", amount.toPlainString());
            record.put("explanation", recharge ? "乐币充值" : "游戏购买");
            record.put("order_id", id);
            record.put("game_order_id", gameOrder.id);
            record.put("status", status);
            record.put("status_message", status == STATUS_SUCCESS ? "支付成功" : "未支付");
            record.put("create_time", StubServer.format(created));
            return record;
        }
    }

    private final StubServer server;
    private final Map<String, GameOrder> gameOrders = new LinkedHashMap<>();
    private final List<PayOrder> payOrders = new ArrayList<>();
    private int sequence;
    /** the form of the last game order asked for (notify_url, cp_order_id, ext) */
    Map<String, String> lastGameOrderForm;

    StubPay(StubServer server) {
        this.server = server;
        server.route("pay/game_order", this::gameOrder);
        server.route("pay/lecoin", this::payWithLeCoin);
        server.route("pay/alipay", this::alipayOrder);
        server.route("pay/alipay/notify", this::alipayNotify);
        server.route("pay/wechat", this::weChatOrder);
        server.route("pay/wechat/page", this::weChatPage);
        server.route("user/cost_records", call -> records(call, false));
        server.route("user/recharge_records", call -> records(call, true));
    }

    private String nextId(String prefix) {
        sequence++;
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", sequence);
    }

    private Object gameOrder(StubServer.Call call) {
        GameOrder order = new GameOrder(nextId("G"), server.accounts.user(call));
        lastGameOrderForm = call.form;
        gameOrders.put(order.id, order);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("game_orderid", order.id);
        return info;
    }

    /** The user's unpaid game order named by game_order_id, or a refusal. */
    private GameOrder openGameOrder(StubServer.Call call, StubAccounts.Account user) {
        GameOrder order = gameOrders.get(call.param("game_order_id"));
        if (order == null || order.user != user) {
            throw new StubServer.Refusal("订单不存在");
        }
        if (order.paid) {
            throw new StubServer.Refusal("订单已支付");
        }
        return order;
    }

    private static BigDecimal amount(StubServer.Call call) {
        try {
            BigDecimal amount = new BigDecimal(call.param("amount")).setScale(2, RoundingMode.HALF_UP);
            if (amount.signum() > 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new StubServer.Refusal("金额错误");
    }

    /** Pays a game order from the LeCoin balance: amount (yuan) x b_rate LeCoin. */
    private Object payWithLeCoin(StubServer.Call call) {
        StubAccounts.Account user = server.accounts.user(call);
        GameOrder gameOrder = openGameOrder(call, user);
        BigDecimal amount = amount(call);
        if (!user.password.equals(call.param("password"))) {
            throw new StubServer.Refusal("密码错误");
        }
        float cost = amount.floatValue() * StubServer.B_RATE;
        if (user.amount < cost) {
            throw new StubServer.Refusal("乐币余额不足");
        }
        user.amount -= cost;
        PayOrder order = new PayOrder(nextId("L"), user, gameOrder, PAY_TYPE_LECOIN, "乐币", amount, false);
        payOrders.add(order);
        paid(order);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("order_id", order.id);
        result.put("amount", user.amount);
        return result;
    }

    private PayOrder payOrder(StubServer.Call call, String prefix, String payType, String typeName) {
        StubAccounts.Account user = server.accounts.user(call);
        PayOrder order = new PayOrder(nextId(prefix), user, openGameOrder(call, user), payType, typeName,
                amount(call), "1".equals(call.param("pay")));
        payOrders.add(order);
        return order;
    }

    /** AliPayOrderInfo: order_info is the string handed to PayTask.payV2. */
    private Object alipayOrder(StubServer.Call call) {
        PayOrder order = payOrder(call, "A", PAY_TYPE_ALIPAY, "支付宝");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("order_info", "out_trade_no=" + order.id
                + "&total_amount=" + order.amount.toPlainString()
                + "&subject=" + encode(order.recharge ? "乐币充值" : "游戏购买")
                + "&notify_url=" + encode(server.baseUrl + "pay/alipay/notify"));
        info.put("orderid", order.id);
        return info;
    }

    /** Alipay's notice that an order was paid (sent by the PayTask stand-in). */
    private Object alipayNotify(StubServer.Call call) {
        for (PayOrder order : payOrders) {
            if (order.id.equals(call.param("out_trade_no")) && PAY_TYPE_ALIPAY.equals(order.payType)) {
                if ("TRADE_SUCCESS".equals(call.param("trade_status")) && order.status != STATUS_SUCCESS) {
                    paid(order);
                }
                return "success";
            }
        }
        throw new StubServer.Refusal("订单不存在");
    }

    /** WeChatOrderInfo: pay_url is this server's payment page for the order. */
    private Object weChatOrder(StubServer.Call call) {
        PayOrder order = payOrder(call, "W", PAY_TYPE_WECHAT, "微信");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("pay_url", server.baseUrl + "pay/wechat/page?orderid=" + order.id);
        info.put("orderid", order.id);
        return info;
    }

    /**
     * The WeChat payment page. Its button reports the order's state through the page's
     * JavaScript interface as {"code":0,"data":{"result":1|0,"msg":...}}.
     */
    private Object weChatPage(StubServer.Call call) {
        PayOrder found = null;
        for (PayOrder order : payOrders) {
            if (order.id.equals(call.param("orderid")) && PAY_TYPE_WECHAT.equals(order.payType)) {
                found = order;
            }
        }
        if (found == null) {
            return new StubServer.Html("<html><body><p>订单不存在</p></body></html>");
        }
        boolean paid = found.status == STATUS_SUCCESS;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", paid ? 1 : 0);
        result.put("msg", paid ? "支付成功" : "未支付");
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("code", 0);
        report.put("data", result);
        String json = StubServer.GSON.toJson(report).replace("'", "\\'");
        // The pr in this link is the stub's own order id. WeChat issues the pr code of a real
        // payment link, so tapping this link never pays the order.
        return new StubServer.Html("<html><head><meta charset=\"utf-8\"><title>微信支付</title></head><body>"
                + "<p>订单号:" + found.id + "</p><p>金额:" + found.amount.toPlainString() + "元</p>"
                + "<p><a href=\"weixin://wxpay/bizpayurl?pr=" + found.id + "\">打开微信支付</a></p>"
                + "<button onclick=\"report()\">已完成支付</button>"
                + "<script>function report() { window.JavaScriptInterface.PayReturn('" + json + "'); }</script>"
                + "</body></html>");
    }

    /** Marks a payment order paid; a recharge adds amount x b_rate LeCoin. */
    private void paid(PayOrder order) {
        order.status = STATUS_SUCCESS;
        order.gameOrder.paid = true;
        if (order.recharge) {
            order.user.amount += order.amount.floatValue() * StubServer.B_RATE;
        }
    }

    /** The user's game purchases or LeCoin recharges, newest first, 10 a page. */
    private Object records(StubServer.Call call, boolean recharge) {
        StubAccounts.Account user = server.accounts.user(call);
        List<Map<String, Object>> records = new ArrayList<>();
        for (int i = payOrders.size() - 1; i >= 0; i--) {
            PayOrder order = payOrders.get(i);
            if (order.user == user && order.recharge == recharge) {
                records.add(order.toRecord(i + 1));
            }
        }
        return StubServer.page(records, call.pageNumber(), 10);
    }

    /**
     * The account of a paid order matching pay_type, order_id, amount and the day of
     * recharge_time (its first ten characters, yyyy-MM-dd).
     */
    StubAccounts.Account accountOfRecharge(StubServer.Call call) {
        String day = call.param("recharge_time");
        day = day.length() > 10 ? day.substring(0, 10) : day;
        for (PayOrder order : payOrders) {
            if (order.status == STATUS_SUCCESS
                    && order.id.equals(call.param("order_id").trim())
                    && order.payType.equals(call.param("pay_type"))
                    && new SimpleDateFormat("yyyy-MM-dd").format(order.created).equals(day)
                    && sameAmount(order.amount, call.param("amount"))) {
                return order.user;
            }
        }
        throw new StubServer.Refusal("未找到匹配的充值记录");
    }

    private static boolean sameAmount(BigDecimal amount, String typed) {
        try {
            return amount.compareTo(new BigDecimal(typed.trim())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
