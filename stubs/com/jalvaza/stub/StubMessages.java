/*
 * Stand-in for the platform's server, for running on Robolectric: each user's messages (type 0 a
 * link with a url, type 1 a chat with customer service), read marks, chat history and sending.
 */
package com.jalvaza.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory messages, made for a user on the first request. Chat page p answers the newest p x 10
 * entries, oldest first, since the chat screen replaces its list with each page it loads.
 */
class StubMessages {

    private static class Message {
        final Map<String, Object> fields = new LinkedHashMap<>();
        final List<Map<String, Object>> chat = new ArrayList<>();
    }

    private final StubServer server;
    private final Map<StubAccounts.Account, List<Message>> messages = new LinkedHashMap<>();
    private int sequence;

    StubMessages(StubServer server) {
        this.server = server;
        server.route("message/list", this::list);
        server.route("message/read", this::read);
        server.route("message/chat", this::chat);
        server.route("message/send", this::send);
    }

    private List<Message> of(StubAccounts.Account user) {
        List<Message> list = messages.get(user);
        if (list == null) {
            list = new ArrayList<>();
            list.add(message("0", "系统消息", "新服开启，登录即送好礼", server.baseUrl + "sdk/action_detail?id=601"));
            list.add(message("0", "活动通知", "充值返利活动进行中", server.baseUrl + "sdk/action_detail?id=602"));
            Message chat = message("1", "客服消息", "您好，请问有什么可以帮您？", "");
            for (int i = 1; i <= 12; i++) {
                chat.chat.add(chatEntry(chat, String.valueOf(++sequence), i % 2 == 0 ? 0 : 1,
                        i % 2 == 0 ? "我的问题" + i : "客服回复" + i));
            }
            list.add(chat);
            messages.put(user, list);
        }
        return list;
    }

    private Message message(String type, String name, String content, String url) {
        Message message = new Message();
        message.fields.put("id", String.valueOf(++sequence));
        message.fields.put("type", type);
        message.fields.put("name", name);
        message.fields.put("content", content);
        message.fields.put("time", StubServer.now());
        message.fields.put("url", url);
        message.fields.put("icon_url", "");
        message.fields.put("is_read", 0);
        return message;
    }

    /** A MessageChat: type 0 sent by the user, 1 from customer service. */
    private static Map<String, Object> chatEntry(Message message, String id, int type, String content) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", id);
        entry.put("message_id", message.fields.get("id"));
        entry.put("content", content);
        entry.put("time", StubServer.now());
        entry.put("user_avatar", "");
        entry.put("service_avatar", "");
        entry.put("current_status", 1);
        entry.put("type", type);
        return entry;
    }

    private Message find(StubServer.Call call) {
        String id = call.param("message_id").isEmpty() ? call.param("id") : call.param("message_id");
        for (Message message : of(server.accounts.user(call))) {
            if (message.fields.get("id").equals(id)) {
                return message;
            }
        }
        throw new StubServer.Refusal("消息不存在");
    }

    private Object list(StubServer.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message message : of(server.accounts.user(call))) {
            list.add(message.fields);
        }
        return list;
    }

    private Object read(StubServer.Call call) {
        Message message = find(call);
        message.fields.put("is_read", 1);
        return message.fields;
    }

    private Object chat(StubServer.Call call) {
        Message message = find(call);
        int size = message.chat.size();
        int from = Math.max(0, size - call.pageNumber() * 10);
        return new StubServer.Page(new ArrayList<>(message.chat.subList(from, size)), from > 0);
    }

    private Object send(StubServer.Call call) {
        Message message = find(call);
        if (!"1".equals(message.fields.get("type"))) {
            throw new StubServer.Refusal("该消息不能回复");
        }
        if (call.param("content").trim().isEmpty()) {
            throw new StubServer.Refusal("内容不能为空");
        }
        String id = call.param("client_id").isEmpty() ? String.valueOf(++sequence) : call.param("client_id");
        Map<String, Object> entry = chatEntry(message, id, 0, call.param("content"));
        message.chat.add(entry);
        return entry;
    }
}
