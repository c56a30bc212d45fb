/*
 * Loads the whole message list, read and unread, and tells the server when a message has been
 * read, reporting to a MessageListView. When a read call succeeds, the view is told to remove that
 * message id. Both calls show the error text as a toast on failure and leave the view unchanged.
 */
package com.jalvaza.sdk.mvp.presenter.message;

import android.app.Activity;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.message.MessageListView;
import com.jalvaza.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表：拉取全部消息（已读与未读），标记已读。
 */
public class MessageListPresenter extends BasePresenter<MessageListView> {

    public MessageListPresenter(Activity activity, MessageListView baseView) {
        super(activity, baseView);
    }

    public void loadMessages() {
        addDisposable(getApiService(mContext).getMessageList(), new BaseObserver<List<LeWanMessage>>() {
            @Override
            public void onSuccess(List<LeWanMessage> messages) {
                // A null body is replaced with an empty list before reaching the view.
                baseView.showMessageList(messages == null ? new ArrayList<LeWanMessage>() : messages);
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showToast(mContext, msg);
            }
        });
    }

    /**
     * 通知服务器消息已读，成功后从未读缓存中移除
     */
    public void markMessageRead(final String messageId) {
        Map<String, String> params = new HashMap<>();
        params.put("message_id", messageId);
        // messageId is final so the callback can hand the same id to the view after the request
        // returns.
        addDisposable(getApiService(mContext).readMessage(params), new BaseObserver() {
            @Override
            public void onSuccess(Object data) {
                // The view is changed only after the server accepts the read, so a failed call
                // leaves the message where it was.
                baseView.removeMessage(messageId);
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showToast(mContext, msg);
            }
        });
    }
}
