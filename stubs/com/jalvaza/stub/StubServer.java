/*
 * Stand-in for the platform's server, for running on Robolectric: a plain in-memory HTTP server on
 * the loopback address that answers every ApiService path. Nothing is persisted; each start() gives
 * an empty platform with a few panel lists, gifts and messages.
 */
package com.jalvaza.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The platform's server. Tests call start(), then use the calls below to set up what the platform
 * would already know (accounts, balances, SMS codes sent).
 */
public class StubServer {

    /** code of a successful answer; any other code is an error whose msg the user sees */
    static final int CODE_SUCCESS = 0;
    static final int CODE_ERROR = 1;

    /** LeCoin bought with one yuan */
    static final float B_RATE = 10f;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer httpServer;
    final String baseUrl;

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> failures = new HashMap<>();

    final StubAccounts accounts;
    final StubPay pay;
    final StubGifts gifts;
    final StubMessages messages;

    /** is_popup the init answers: 1 asks the SDK for real-name authentication after login */
    public int isPopup;

    /** Answers one path; returns the data of a success, or throws Refusal for an error. */
    interface Route {
        Object answer(Call call);
    }

    /** An error answer: the message is shown to the user. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    /** A page of a list: the data plus whether more pages follow. */
    static class Page {
        final List<?> items;
        final boolean more;

        Page(List<?> items, boolean more) {
            this.items = items;
            this.more = more;
        }
    }

    /** An answer sent as a plain HTML page instead of the envelope. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** One request: the query parameters the interceptors add and the form fields of a POST. */
    static class Call {
        final Map<String, String> query;
        final Map<String, String> form;

        Call(Map<String, String> query, Map<String, String> form) {
            this.query = query;
            this.form = form;
        }

        /** A form field, else the query parameter of that name, else "". */
        String param(String name) {
            String value = form.get(name);
            if (value == null || value.isEmpty()) {
                value = query.get(name);
            }
            return value == null ? "" : value;
        }

        int pageNumber() {
            try {
                return Math.max(1, Integer.parseInt(param("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    private StubServer() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
        accounts = new StubAccounts(this);
        pay = new StubPay(this);
        new StubPanel(this);
        gifts = new StubGifts(this);
        messages = new StubMessages(this);
        route("sdk/init", this::init);
        route("sdk/stat", call -> null);
        httpServer.createContext("/", this::serve);
    }

    /**
     * Starts a fresh server on a free port and sets the system property "jalvaza.server" to its
     * address, so RetrofitClient sends every request here.
     */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            server.httpServer.start();
            System.setProperty("jalvaza.server", server.baseUrl);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public void stop() {
        httpServer.stop(0);
        if (baseUrl.equals(System.getProperty("jalvaza.server"))) {
            System.clearProperty("jalvaza.server");
        }
    }

    /** Creates an account, as if registered earlier; it starts with no LeCoin. */
    public synchronized StubAccounts.Account createAccount(String username, String password) {
        return accounts.create(username, password, null);
    }

    /** Creates an account with a bound mobile number. */
    public synchronized StubAccounts.Account createAccount(String username, String password, String mobile) {
        return accounts.create(username, password, mobile);
    }

    /** Adds LeCoin to the balance of the account with this username. */
    public synchronized void creditLeCoin(String username, float amount) {
        accounts.byName(username).amount += amount;
    }

    /** From now on this path answers an error with this message, as a failing server would. */
    public synchronized void fail(String path, String message) {
        failures.put(path, message);
    }

    /** The last SMS code sent to this mobile number, or null (there is no SMS gateway). */
    public synchronized String lastSmsCode(String mobile) {
        return accounts.lastSmsCode(mobile);
    }

    /** The form fields of the last game order (pay/game_order) asked for, or null. */
    public synchronized Map<String, String> lastGameOrder() {
        return pay.lastGameOrderForm;
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * The BaseModel envelope every JSON answer travels in: code 0 is success, any other code an
     * error whose msg is shown; is_continue 1 when a further page exists.
     */
    static String envelope(int code, String msg, Object data, int isContinue) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("code", code);
        model.put("msg", msg);
        model.put("data", data);
        model.put("is_continue", isContinue);
        return GSON.toJson(model);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Call call = new Call(parse(exchange.getRequestURI().getRawQuery()), parse(readBody(exchange.getRequestBody())));
        String contentType = "application/json; charset=utf-8";
        String body;
        int status = 200;
        synchronized (this) {
            Route route = routes.get(path);
            if (failures.containsKey(path)) {
                body = envelope(CODE_ERROR, failures.get(path), null, 0);
            } else if (route == null) {
                status = 404;
                body = envelope(404, "接口不存在:" + path, null, 0);
            } else {
                try {
                    Object data = route.answer(call);
                    if (data instanceof Html) {
                        contentType = "text/html; charset=utf-8";
                        body = ((Html) data).text;
                    } else if (data instanceof Page) {
                        body = envelope(CODE_SUCCESS, "成功", ((Page) data).items, ((Page) data).more ? 1 : 0);
                    } else {
                        body = envelope(CODE_SUCCESS, "成功", data, 0);
                    }
                } catch (Refusal refusal) {
                    body = envelope(CODE_ERROR, refusal.getMessage(), null, 0);
                }
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Checks the signature the init service adds: md5 (lowercase hex) of appid, channel, cid,
     * imei, network_mode and version, sorted by key and joined as key=value with '&'.
     */
    private Object init(Call call) {
        Map<String, String> signed = new TreeMap<>();
        for (String key : new String[]{"appid", "channel", "cid", "imei", "network_mode", "version"}) {
            signed.put(key, call.param(key));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!md5(text.toString()).equals(call.param("signature"))) {
            throw new Refusal("签名错误");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", "测试游戏");
        info.put("resource_id", "res" + call.param("appid"));
        info.put("is_termination", 0);
        info.put("termination_msg", "");
        info.put("msg", "");
        for (String flag : new String[]{"hide_alipay", "hide_h5_wxpay", "hide_lbpay", "hide_lb_recharge",
                "hide_search_account_alipay", "hide_search_account_wechat", "hide_search_account_lbpay"}) {
            info.put(flag, 0);
        }
        info.put("b_rate", B_RATE);
        info.put("lb_recharge_amounts", "100,500,1000");
        info.put("service_qq", "800012345");
        info.put("is_popup", isPopup);
        info.put("is_close", 0);
        info.put("is_close_recharge", 0);
        return info;
    }

    /** The items of one page, and whether more follow. */
    static Page page(List<?> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return new Page(new ArrayList<>(all.subList(from, to)), to < all.size());
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Decodes key=value pairs joined by '&' (a query or a form body). */
    static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            values.put(key, value);
        }
        return values;
    }
}
