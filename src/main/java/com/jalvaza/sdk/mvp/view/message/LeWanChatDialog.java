/*
 * Shows one message's chat thread in a full-screen dialog. The message id comes from the arguments
 * built by newInstance, the presenter pages history into the list shared with the adapter, and
 * pull-to-refresh asks for the next page. Sending builds a MessageChat from the input, the current
 * user's avatar and a random id, and hands it to the presenter, which reports back through
 * showSentMessage or simpleMethod. Both of those append the chat, set its status field and redraw
 * through updateChatStatus. bindViews must run before loadData, since it sets messageId and
 * creates the adapter.
 */
package com.jalvaza.sdk.mvp.view.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalvaza.sdk.adapter.message.MessageChatAdapter;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.message.MessageChatPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.TimeRender;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.jalvaza.sdk.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 邮件聊天记录
 */

public class LeWanChatDialog extends BaseDialogNewView implements
        MessageChatView {
    private MessageChatAdapter chatAdapter;
    private XListView chatListView;
    private EditText inputEdit;
    private String messageId;
    /**
     * The adapter is built on this same list instance, so changing it and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    private List<MessageChat> chatMessages = new ArrayList<>();
    /**
     * Page number sent to the presenter; it starts at 1 and only grows, by one per
     * pull-to-refresh.
     */
    private int pageNo = 1;
    /**
     * Message type codes handled by simpleMethod.
     */
    public static final int MSG_STOP_REFRESH = 1;
    public static final int MSG_CHAT_SENT = 2;

    /**
     * Stores the id under "message_id", which bindViews reads back; with an empty id, messageId
     * stays null and loading only shows a toast.
     */
    public static LeWanChatDialog newInstance(String messageId) {
        LeWanChatDialog fragment = new LeWanChatDialog();
        Bundle args = new Bundle();
        args.putString("message_id", messageId);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        chatListView = (XListView) findViewByName(view, "mListView");
        inputEdit = (EditText) findViewByName(view, "edit_user_comment");
        Button sendButton = (Button) findViewByName(view, "btn_chat_send");
        // Runs before the adapter is created; it also starts the refresh indicator, which
        // showChatList stops.
        initListView();

        chatAdapter = new MessageChatAdapter(activity, chatMessages);
        chatListView.setAdapter(chatAdapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String message_id = bundle.getString("message_id");
            if (!TextUtils.isEmpty(message_id)) {
                messageId = message_id;
            }
        }

        bindSendButton(sendButton);
        // 不在ViewPager中，无人调用setUserVisibleHint：视为可见，第一页在onViewCreated的懒加载中拉取
        userVisible = true;
    }

    private void bindSendButton(Button sendButton) {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chatInfo = inputEdit.getText().toString();
                if (TextUtils.isEmpty(chatInfo)) {
                    ToastUtil.show_short(activity, ResourceUtils.getStringResource(activity, "chat_content_empty"));
                } else {
                    // Each outgoing chat gets a fresh random id so later status updates can find
                    // it in chatMessages by id.
                    String chatMsgId = UUID.randomUUID().toString();
                    MessageChat chat = new MessageChat();
                    chat.setId(chatMsgId);
                    chat.setMessage_id(messageId);
                    chat.setContent(chatInfo);
                    chat.setTime(TimeRender.getNowDate());
                    // The avatar comes from the first stored account that matches the saved user
                    // id.
                    String userId = PreferenceUtils.getString(activity, "key_user_uid");
                    List<UserInfo> accounts = UserInfoDao.queryByShortUid(userId);
                    String avatar_url = accounts.get(0).getAvatar_url();
                    chat.setUser_avatar(avatar_url);
                    // Status 3 is set before sending; showSentMessage later sets 1 and
                    // simpleMethod sets 2 on the chat they receive.
                    chat.setCurrent_status(3);
                    ((MessageChatPresenter) presenter).sendChatMessage(chat);
                }
            }
        });
    }

    private void initListView() {
        chatListView.setPullLoadEnable(false, false);
        chatListView.setPullRefreshEnable(true);
        chatListView.pullRefreshing();
        chatListView.setDividerHeight(0);
        chatListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新时加载下一页历史记录
                pageNo++;
                loadMessages();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Protected factory so the presenter can be swapped; both casts of presenter in this class
     * assume it returns a MessageChatPresenter.
     */
    protected MessageChatPresenter createChatPresenter() {
        return new MessageChatPresenter(activity, this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return createChatPresenter();
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        return null;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_lewan_chat"), null);
        bindViews(view);
        return view;
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity)
                .setFullScreen(true)
                .setDialogWindowBgResId(ResourceUtils.getColorResource(activity, "white"));
    }

    @Override
    public void loadData() {
        // Shows the loading state, then requests the current page, which is 1 on the first load.
        showLoading();
        loadMessages();
    }

    private void loadMessages() {
        if (!TextUtils.isEmpty(messageId)) {
            ((MessageChatPresenter) presenter).loadChatMessages(messageId, String.valueOf(pageNo));
        } else {
            ToastUtil.showToast(activity, "empty message_id");
        }
    }


    @Override
    public void showChatList(List<MessageChat> chats) {

        // An empty page changes nothing but still stops the refresh indicator. A non-empty page
        // replaces the whole list, then selects the new count minus the old count minus one: for
        // example, 10 rows before and 30 after selects position 19.
        if (chats.size() > 0) {
            int previousCount = chatAdapter.getCount();
            chatMessages.clear();
            chatMessages.addAll(chats);
            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatAdapter.getCount() - previousCount - 1);
        }
        chatListView.stopRefresh();

    }

    @Override
    public void showSentMessage(MessageChat chat) {
        // The chat is appended here, on the presenter's callback, not when Send is tapped.
        inputEdit.setText("");
        chat.setCurrent_status(1);
        chatMessages.add(chat);
        updateChatStatus(chat);
    }

    public void updateChatStatus(MessageChat chat) {

        // Copies the status to every entry with the same id, so a chat added twice stays
        // consistent, then redraws the list.
        for (int i = 0; i < chatMessages.size(); i++) {
            MessageChat item = chatMessages.get(i);
            if (TextUtils.equals(item.getId(), chat.getId())) {
                item.setCurrent_status(chat.getCurrent_status());
            }
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void simpleMethod(int msgType, Object data) {
        switch (msgType) {
            case MSG_STOP_REFRESH:
                chatListView.stopRefresh();
                break;
            case MSG_CHAT_SENT:
                // Same flow as showSentMessage but marks the chat with status 2; data must be a
                // MessageChat or the cast throws.
                inputEdit.setText("");
                MessageChat chat = (MessageChat) data;
                chatMessages.add(chat);
                chat.setCurrent_status(2);
                updateChatStatus(chat);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Lets the adapter release its disposable once the dialog is dismissed, after the base
        // class has handled the dismiss.
        chatAdapter.removeDisposable();
    }
}
