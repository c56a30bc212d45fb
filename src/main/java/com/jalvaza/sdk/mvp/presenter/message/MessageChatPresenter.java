/*
 * Fetches chat records for one message thread page by page and sends new chat entries to the
 * server, reporting to a MessageChatView. Loading always hides the view's loading state first,
 * then gives either a list or a stop-refresh signal. Sending gives the same MessageChat object
 * back to the view whether the request succeeds or fails, so the view can place it in the list.
 */
package com.jalvaza.sdk.mvp.presenter.message;

import android.app.Activity;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.message.LeWanChatDialog;
import com.jalvaza.sdk.mvp.view.message.MessageChatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件聊天：按页拉取聊天记录，发送消息。
 */
public class MessageChatPresenter extends BasePresenter<MessageChatView> {

    public MessageChatPresenter(Activity activity, MessageChatView baseView) {
        super(activity, baseView);
    }

    /**
     * The page is passed to the server as a string, so the caller keeps track of page numbers.
     */
    public void loadChatMessages(String messageId, String page) {
        Map<String, String> params = new HashMap<>();
        params.put("message_id", messageId);
        params.put("page", page);
        addDisposable(getApiService(mContext).getChatList(params), new BaseObserver<List<MessageChat>>() {
            @Override
            public void onSuccess(List<MessageChat> chats) {
                // Hides loading on both paths, so a failed load cannot leave the spinner showing.
                baseView.hideLoading();
                // A null body becomes an empty list, so the view never needs a null check.
                baseView.showChatList(chats == null ? new ArrayList<MessageChat>() : chats);
            }

            @Override
            public void onError(String msg) {
                baseView.hideLoading();
                baseView.simpleMethod(LeWanChatDialog.MSG_STOP_REFRESH, msg);
            }
        });
    }

    /**
     * client_id为本地消息id，失败时以发送失败状态加入列表
     */
    public void sendChatMessage(final MessageChat chat) {
        Map<String, String> params = new HashMap<>();
        params.put("message_id", chat.getMessage_id());
        params.put("content", chat.getContent());
        // The chat's local id goes out as client_id, which lets a server record be matched to the
        // entry already shown.
        params.put("client_id", chat.getId());
        addDisposable(getApiService(mContext).sendMessage(params), new BaseObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                baseView.showSentMessage(chat);
            }

            @Override
            public void onError(String msg) {
                // On failure the unsent chat object goes back under MSG_CHAT_SENT instead of
                // showSentMessage, so the view can add it in a failed state.
                baseView.simpleMethod(LeWanChatDialog.MSG_CHAT_SENT, chat);
            }
        });
    }
}
