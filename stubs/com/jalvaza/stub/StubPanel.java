/*
 * Stand-in for the platform's server, for running on Robolectric: the main panel's content
 * (notice after login, rebate, service cards, open-server lists, activities and guides with their
 * pages). Fixed content made at start, answered by page.
 */
package com.jalvaza.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Panel lists. Open servers: 25 per class (1 today, 2 upcoming, 3 past), 20 a page, as the list
 * takes a shorter page for the last. Activities (type 6) and guides (type 1): 12 each, 10 a page.
 */
class StubPanel {

    static final int TYPE_ACTION = 6;
    static final int TYPE_GUIDE = 1;

    private final StubServer server;
    private final Map<String, List<Map<String, Object>>> servers = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> strategies = new LinkedHashMap<>();

    StubPanel(StubServer server) {
        this.server = server;
        for (int classId = 1; classId <= 3; classId++) {
            servers.put(String.valueOf(classId), makeServers(classId));
        }
        strategies.put(String.valueOf(TYPE_ACTION), makeStrategies(TYPE_ACTION, "活动"));
        strategies.put(String.valueOf(TYPE_GUIDE), makeStrategies(TYPE_GUIDE, "攻略"));
        server.route("sdk/notice", this::notice);
        server.route("sdk/rebate", this::rebate);
        server.route("sdk/service_types", this::serviceTypes);
        server.route("sdk/servers", call -> StubServer.page(list(servers, call.param("class")), call.pageNumber(), 20));
        server.route("sdk/strategies", call -> StubServer.page(list(strategies, call.param("type")), call.pageNumber(), 10));
        server.route("sdk/action_detail", call -> page("活动" + call.param("id"), "活动详情：参与活动即可领取丰厚奖励。"));
        server.route("sdk/strategy_page", call -> page("攻略" + call.param("id"), "攻略正文：新手入门与进阶技巧。"));
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> lists, String key) {
        List<Map<String, Object>> list = lists.get(key);
        if (list == null) {
            throw new StubServer.Refusal("类型错误");
        }
        return list;
    }

    /** Today: every 50 minutes from midnight; upcoming: one a day from tomorrow; past: one a day back. */
    private static List<Map<String, Object>> makeServers(int classId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, 0);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            if (classId == 1) {
                time.add(Calendar.MINUTE, 50 * i);
            } else {
                time.add(Calendar.DAY_OF_MONTH, classId == 2 ? i + 1 : -(i + 1));
                time.set(Calendar.HOUR_OF_DAY, 10);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("server_name", "双线" + (classId * 100 + i + 1) + "服");
            item.put("star_time", StubServer.format(time.getTime()));
            item.put("star_timestamp", time.getTimeInMillis() / 1000);
            list.add(item);
        }
        return list;
    }

    private List<Map<String, Object>> makeStrategies(int type, String kind) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            String id = String.valueOf(type * 100 + i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("title", kind + i);
            item.put("description", kind + i + "的简介");
            item.put("create_date", "2024-01-" + String.format("%02d", i));
            item.put("share_url", server.baseUrl + "sdk/strategy_page?id=" + id);
            list.add(item);
        }
        return list;
    }

    private static StubServer.Html page(String title, String text) {
        return new StubServer.Html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>");
    }

    private Object notice(StubServer.Call call) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", "1");
        notice.put("title", "公告");
        notice.put("content", "<p>欢迎来到游戏，祝您游戏愉快！</p>");
        return notice;
    }

    private Object rebate(StubServer.Call call) {
        Map<String, Object> rebate = new LinkedHashMap<>();
        rebate.put("rebate_content", "<p>单日充值满100元，返利10%。</p><p>联系客服QQ申请返利。</p>");
        rebate.put("jump_qq", "800012346");
        return rebate;
    }

    private Object serviceTypes(StubServer.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] titles = {"充值问题", "账号问题", "游戏问题"};
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("icon", "");
            type.put("title", titles[i]);
            type.put("jump_qq", "80001235" + i);
            list.add(type);
        }
        Map<String, Object> main = new LinkedHashMap<>();
        main.put("list", list);
        main.put("online_tip", "在线客服时间：9:00-22:00");
        return main;
    }
}
