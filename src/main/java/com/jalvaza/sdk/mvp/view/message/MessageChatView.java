/*
 * View callbacks a chat presenter uses to deliver a sent chat or a page of chat history.
 */
package com.jalvaza.sdk.mvp.view.message;

import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.view.BaseView;

import java.util.List;

public interface MessageChatView extends BaseView {
    void showSentMessage(MessageChat chat);

    void showChatList(List<MessageChat> chats);
}
