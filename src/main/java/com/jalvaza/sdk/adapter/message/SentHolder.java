/*
 * Row holder for a message the user sent, showing its delivery state and letting a failed message
 * be resent. refresh fills the time, text and user avatar. updateStatus then shows one of three
 * things for the message's status: the sent label, the resend icon or a progress bar. Tapping the
 * resend icon marks the message sending, posts it through getUserApi, and on the reply marks it
 * sent or failed and redraws. A long press on the text copies it to the clipboard.
 */
package com.jalvaza.sdk.adapter.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.utils.DensityUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class SentHolder extends BaseHolder<MessageChat> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * These three values are the only statuses updateStatus acts on; the model's current status is
     * compared against them.
     */
    public final static int STATUS_SENT = 1;
    public final static int STATUS_FAILED = 2;
    public final static int STATUS_SENDING = 3;
    private TextView timeView;
    private ImageView avatarView;
    private TextView messageView;
    private ImageView resendView;
    private TextView statusView;
    private ProgressBar progressBar;

    public SentHolder(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        MessageChat chat = getData();
        timeView.setText(chat.getTime());
        messageView.setText(chat.getContent());
        HttpImageLoader.loadCircle(context, avatarView, chat.getUser_avatar(), 3, DensityUtils.dpToPx(context, 50));

        updateStatus(chat.getCurrent_status());
    }

    @Override
    public View createView() {
        View view = View.inflate(context, ResourceUtils.getLayoutResource(context, "jalvaza_lewan_sdk_item_chat_sent_message"), null);
        timeView = (TextView) view.findViewById(ResourceUtils.getIdResource(context, "tv_time"));
        avatarView = (ImageView) view.findViewById(ResourceUtils.getIdResource(context,"iv_avatar"));
        messageView = (TextView) view.findViewById(ResourceUtils.getIdResource(context, "tv_message"));
        resendView = (ImageView) view.findViewById(ResourceUtils.getIdResource(context, "iv_fail_resend"));
        statusView = (TextView) view.findViewById(ResourceUtils.getIdResource(context, "tv_send_status"));
        progressBar = (ProgressBar) view.findViewById(ResourceUtils.getIdResource(context, "progress_load"));

        // Click handling is registered only on the resend icon, so onClick runs only for resends.
        // The views are wired once here because a recycled holder keeps them.
        resendView.setOnClickListener(this);
        messageView.setOnLongClickListener(this);
        return view;
    }

    public void updateStatus(int status){
        // A status other than the three constants changes nothing, so visibility stays as it was
        // for the previously bound message. For example, status 3 shows only the progress bar.
        switch (status){
            case STATUS_SENT:{
                resendView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            }
            case STATUS_FAILED:{
                resendView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            }
            case STATUS_SENDING:{
                resendView.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The status is set and redrawn before the request so the progress bar replaces the resend
        // icon at once. Because the sending state lives on the model, a row recycled and rebound
        // mid-request still shows it.
        getData().setCurrent_status(STATUS_SENDING);
        refresh();
        MessageChat message = getData();
        // The request carries message_id, the content and, as client_id, the message's own id.
        Map<String, String> params = new HashMap<>();
        params.put("message_id", message.getMessage_id());
        params.put("content", message.getContent());
        params.put("client_id", message.getId());
        // The subscription joins this holder's composite, so MessageChatAdapter.removeDisposable
        // cancels it. A cancelled request delivers no reply, so the message keeps the sending
        // state.
        subscribe(getUserApi(context).sendMessage(params), new BaseObserver() {
            @Override
            public void onSuccess(Object response) {
                // The callbacks update the resent message; refresh redraws whatever message the
                // holder holds when the reply arrives, which may differ if the row was recycled
                // meanwhile.
                message.setCurrent_status(STATUS_SENT);
                SentHolder.this.refresh();
            }

            @Override
            public void onError(String msg) {
                message.setCurrent_status(STATUS_FAILED);
                SentHolder.this.refresh();
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == ResourceUtils.getIdResource(context, "tv_message")) {
            ClipboardUtil.copyToClipboard(context,"SendHolder_onLongClick",messageView.getText().toString());
            ToastUtil.showToast(context, ResourceUtils.getStringResource(context,"copy_success"));
        }
        // As in the received row, false leaves the long press unconsumed.
        return false;
    }
}
