/*
 * Shows the current user's messages in a full-screen list, asking the presenter for them as soon
 * as the views are bound and replacing the list wholesale in showMessageList. Tapping a row opens
 * either a web detail page or a chat dialog, depending on the message type. An unread row is
 * flagged read locally before the presenter is told. removeMessage works on the per-user cache in
 * preferences rather than the on-screen list, rewriting it and posting the removed item on RxBus.
 */
package com.jalvaza.sdk.mvp.view.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvaza.sdk.adapter.message.LeWanMsgAdapter;
import com.jalvaza.sdk.bus.RxBus;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.message.MessageListPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.jalvaza.sdk.widget.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮件 邮件列表page
 */

public class MessageListDialog extends BaseDialogNewView implements MessageListView {
    private XListView listView;
    private LeWanMsgAdapter adapter;
    /**
     * Shared with the adapter; row clicks index into it, so it must match what the adapter shows.
     */
    private List<LeWanMessage> messages = new ArrayList<>();


    /**
     * Takes no arguments; everything is loaded through the presenter.
     */
    public static MessageListDialog newInstance() {
        return new MessageListDialog();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_mesage_list"), null);
        bindViews(view);
        return view;
    }

    /**
     * Protected factory; the casts of presenter elsewhere in this class assume a
     * MessageListPresenter.
     */
    protected MessageListPresenter createMessageListPresenter() {
        return new MessageListPresenter(activity, this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return createMessageListPresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity)
                .setFullScreen(true)
                .setDialogWindowBgResId(ResourceUtils.getColorResource(activity, "white"));
    }


    @Override
    protected TitleBarLayout initTitleBar(View view) {
        TitleBarLayout titleBar = (TitleBarLayout) findViewByName(view, "tbl_account_layout");
        titleBar.setIsLeftBackView(false);
        titleBar.setLeftImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        titleBar.setLeftImageIconSize(getDimenPx("dp_18"));
        titleBar.setTitleLayoutBackground(getColorRes("transparent"));
        titleBar.setRightImage(0);
        titleBar.setBottomLineStyle(false, 0, 0);
        // Back passes this dialog to navigateToFragment, while the right-hand text closes every
        // dialog on DialogStack.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToFragment(MessageListDialog.this);
            }
        });

        titleBar.setRightText(getStringRes("main_activity_sdk_close"), getColorRes("white"));
        titleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissAll();
            }
        });
        return titleBar;
    }

    @Override
    public void loadData() {

    }

    private void bindViews(View view) {

        listView = (XListView) findViewByName(view, "rv_strategy_list");
        setupListView();
        adapter = new LeWanMsgAdapter(activity, messages);
        listView.setAdapter(adapter);
        ((MessageListPresenter) presenter).loadMessages();

    }

    private void setupListView() {
        listView.setPullLoadEnable(false, false);
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View v, int position, long id) {
                // 跳过列表头部
                position -= 1;
                LeWanMessage lwMessage = messages.get(position);
                // Type 0 opens a web page only when the URL is non-empty. Type 1 opens the chat
                // thread for this message id, shown through the activity's fragment manager rather
                // than addAndShowFragment. Any other type opens nothing.
                if (Integer.valueOf(lwMessage.getType()) == 0) {
                    if (!TextUtils.isEmpty(lwMessage.getUrl())) {
                        WebDialog webFragment = WebDialog.newInstance(
                                getStringRes("main_activity_sdk_msg_detail"), lwMessage.getUrl(), WebDialogLayoutEnums.LAYOUT_NAME_DEFAULT.getLayoutName());
                        addAndShowFragment(webFragment);
                    }
                } else if (Integer.valueOf(lwMessage.getType()) == 1) {
                    LeWanChatDialog
                            .newInstance(lwMessage.getId())
                            .show(activity.getFragmentManager(), "LeWanChatDialog");
                }

                // Only rows with is_read 0 are flipped and redrawn, before the presenter call, so
                // tapping a read row sends nothing.
                if (lwMessage.getIs_read() == 0) {
                    lwMessage.setIs_read(1);
                    adapter.notifyDataSetChanged();
                    ((MessageListPresenter) presenter).markMessageRead(lwMessage.getId());
                }
            }
        });
    }

    @Override
    public void showMessageList(List<LeWanMessage> msgList) {
        // Replaces the contents rather than appending.
        messages.clear();
        messages.addAll(msgList);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void removeMessage(String msgId) {
        // 更新缓存数据
        String uid = PreferenceUtils.getString(activity, "key_user_uid");
        // Cache keys end with the user id, so each account keeps its own list and size.
        String cacheMsgKey = "key_cache_lewan_list_mesage=" + uid;
        String cachedJson = PreferenceUtils.getString(activity, cacheMsgKey);
        Type type = new TypeToken<List<LeWanMessage>>() {
        }.getType();
        // Gson gives null for a missing or empty cache, and in that case nothing is changed.
        List<LeWanMessage> list = new Gson().fromJson(cachedJson, type);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LeWanMessage item = list.get(i);
                // On a match, the shortened list is written back together with its new size, and
                // the removed LeWanMessage is posted on RxBus for other listeners.
                if (item.getId().equals(msgId)) {
                    list.remove(item);
                    String jsons = new Gson().toJson(list);
                    PreferenceUtils.putString(activity, cacheMsgKey, jsons);
                    PreferenceUtils.putInt(activity, "key_cache_lewan_size_mesage=" + uid, list.size());
                    RxBus.getInstance().post(item);
                }
            }
        }
    }
}
