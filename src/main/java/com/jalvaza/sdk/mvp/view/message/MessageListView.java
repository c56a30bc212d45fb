/*
 * View callbacks a message list presenter uses to show messages or drop one by id.
 */
package com.jalvaza.sdk.mvp.view.message;

import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.view.BaseView;

import java.util.List;

public interface MessageListView extends BaseView {
    void showMessageList(List<LeWanMessage> msgList);

    void removeMessage(String msgId);

}
