/*
 * Stand-in for the platform's server, for running on Robolectric: gifts with a stock of codes,
 * receiving one code per user, 淘号 (a code other users already took), and the user's gift lists.
 */
package com.jalvaza.stub;

import com.jalvaza.sdk.mvp.view.enums.GiftOperateStatus;
import com.jalvaza.sdk.mvp.view.enums.GiftTagType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory gifts. card_status is worked out per user with the client's GiftOperateStatus codes.
 */
class StubGifts {

    private static class Gift {
        final String id;
        final String name;
        final int tag;
        final String value;
        final int codeCount;
        /** codes not yet handed out */
        final List<String> stock = new ArrayList<>();
        /** codes handed out, to any user; 淘号 takes one of these */
        final List<String> handedOut = new ArrayList<>();
        final Map<StubAccounts.Account, String> received = new LinkedHashMap<>();
        final Map<StubAccounts.Account, String> washed = new LinkedHashMap<>();

        Gift(String id, String name, int tag, String value, int codeCount, int takenByOthers) {
            this.id = id;
            this.name = name;
            this.tag = tag;
            this.value = value;
            this.codeCount = codeCount;
            for (int i = 1; i <= codeCount; i++) {
                String code = "LW" + id + "-" + String.format("%04d", i * 37 + 1000);
                if (i <= takenByOthers) {
                    handedOut.add(code);
                } else {
                    stock.add(code);
                }
            }
        }
    }

    private final StubServer server;
    private final List<Gift> gifts = new ArrayList<>();

    StubGifts(StubServer server) {
        this.server = server;
        int navice = GiftTagType.TAG_TYPE_NAVICE.getCode();
        int privilege = GiftTagType.TAG_TYPE_RIVILEGE.getCode();
        gifts.add(new Gift("1", "新手礼包", navice, "价值50元", 10, 2));
        gifts.add(new Gift("2", "特权礼包", privilege, "价值100元", 3, 2));
        gifts.add(new Gift("3", "限量礼包", navice, "价值200元", 4, 4));
        gifts.add(new Gift("4", "节日礼包", privilege, "", 5, 0));
        server.route("gift/list", call -> StubServer.page(items(call, gifts), call.pageNumber(), 10));
        server.route("gift/mine", call -> StubServer.page(items(call, mine(call, false)), call.pageNumber(), 10));
        server.route("gift/wash_list", call -> StubServer.page(items(call, mine(call, true)), call.pageNumber(), 10));
        server.route("gift/receive", this::receive);
        server.route("gift/exchange", this::exchange);
    }

    private List<Gift> mine(StubServer.Call call, boolean washed) {
        StubAccounts.Account user = server.accounts.user(call);
        List<Gift> list = new ArrayList<>();
        for (Gift gift : gifts) {
            if ((washed ? gift.washed : gift.received).containsKey(user)) {
                list.add(gift);
            }
        }
        return list;
    }

    private List<Map<String, Object>> items(StubServer.Call call, List<Gift> list) {
        StubAccounts.Account user = server.accounts.userOrNull(call);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Gift gift : list) {
            items.add(item(gift, user, call.param("resource_id")));
        }
        return items;
    }

    /** A GiftItemData as this user sees it. */
    private Map<String, Object> item(Gift gift, StubAccounts.Account user, String resourceId) {
        int status;
        String userCode = "";
        if (user != null && gift.received.containsKey(user)) {
            status = GiftOperateStatus.STATUS_RECEIVED.getCode();
            userCode = gift.received.get(user);
        } else if (user != null && gift.washed.containsKey(user)) {
            status = GiftOperateStatus.STATUS_RECEIVED_WASH.getCode();
            userCode = gift.washed.get(user);
        } else if (!gift.stock.isEmpty()) {
            status = GiftOperateStatus.STATUS_RECEIVE.getCode();
        } else {
            status = GiftOperateStatus.STATUS_AMOY_NO.getCode();
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", gift.id);
        item.put("uid", user == null ? "" : user.shortUid);
        item.put("resource_id", resourceId);
        item.put("name", gift.name);
        item.put("icon_url", "");
        item.put("service_area", "全区全服");
        item.put("value", gift.value);
        item.put("description", "<p>" + gift.name + "：金币x1000，经验药水x5</p>");
        item.put("rule", "<p>每个账号限领一次</p>");
        item.put("remark", "请在游戏内兑换");
        item.put("code_count", String.valueOf(gift.codeCount));
        item.put("receive_code_count", String.valueOf(gift.handedOut.size()));
        item.put("start_time", "2024-01-01");
        item.put("end_time", "2099-12-31");
        item.put("type", String.valueOf(gift.tag));
        item.put("user_code", userCode);
        item.put("reservation_id", "");
        item.put("receive_code_percentage", gift.handedOut.size() * 100 / gift.codeCount);
        item.put("card_status", status);
        item.put("tao_num", gift.washed.size());
        return item;
    }

    private Gift gift(StubServer.Call call) {
        for (Gift gift : gifts) {
            if (gift.id.equals(call.param("card_id"))) {
                return gift;
            }
        }
        throw new StubServer.Refusal("礼包不存在");
    }

    /** Takes one code from the stock, once per user. */
    private Object receive(StubServer.Call call) {
        StubAccounts.Account user = server.accounts.user(call);
        Gift gift = gift(call);
        if (gift.received.containsKey(user) || gift.washed.containsKey(user)) {
            throw new StubServer.Refusal("已领取");
        }
        if (gift.stock.isEmpty()) {
            throw new StubServer.Refusal("礼包已领完");
        }
        String code = gift.stock.remove(0);
        gift.handedOut.add(code);
        gift.received.put(user, code);
        return item(gift, user, call.param("resource_id"));
    }

    /** 淘号: once the stock is empty, gives the user a code other users already took. */
    private Object exchange(StubServer.Call call) {
        StubAccounts.Account user = server.accounts.user(call);
        Gift gift = gift(call);
        if (gift.received.containsKey(user) || gift.washed.containsKey(user)) {
            throw new StubServer.Refusal("已领取");
        }
        if (!gift.stock.isEmpty()) {
            throw new StubServer.Refusal("礼包尚有剩余，请直接领取");
        }
        if (gift.handedOut.isEmpty()) {
            throw new StubServer.Refusal("暂无可淘的礼包码");
        }
        gift.washed.put(user, gift.handedOut.get(gift.washed.size() % gift.handedOut.size()));
        return item(gift, user, call.param("resource_id"));
    }
}
