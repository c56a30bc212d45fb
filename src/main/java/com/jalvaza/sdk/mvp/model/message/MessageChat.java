/*
 * Plain holder for one message in a customer-service conversation: its two ids, text, time, both
 * avatars, a send status and a sender type.
 */
package com.jalvaza.sdk.mvp.model.message;

/**
 * 客服对话中的一条消息
 */
public class MessageChat {
    //本地生成的消息id，发送时作为 client_id
    private String id;
    //所属消息的id
    private String message_id;
    private String content;
    private String time;
    private String user_avatar;
    private String service_avatar;
    //1 已发送 2 发送失败 3 发送中
    private int current_status;
    //0 自己发出的消息，其他为客服回复
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    /**
     * service_avatar and type have getters but no setters, so code building a message through this
     * class's methods cannot set them.
     */
    public String getService_avatar() {
        return service_avatar;
    }

    public int getCurrent_status() {
        return current_status;
    }

    /**
     * Status values are 1 sent, 2 failed and 3 sending; 0 is the value before any call.
     */
    public void setCurrent_status(int current_status) {
        this.current_status = current_status;
    }

    /**
     * 0 marks the user's own message; any other value is a service reply.
     */
    public int getType() {
        return type;
    }
}
