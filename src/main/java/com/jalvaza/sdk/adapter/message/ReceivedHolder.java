/*
 * Row holder for a message received from the service side of a chat. createView inflates the
 * received-message layout and keeps its time, avatar and text views. refresh fills them from the
 * bound MessageChat and draws the service avatar as a circle. A long press on the text copies it
 * to the clipboard and shows a toast.
 */
package com.jalvaza.sdk.adapter.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.utils.DensityUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;

public class ReceivedHolder extends BaseHolder<MessageChat> implements View.OnLongClickListener{
    private TextView timeView;
    private ImageView avatarView;
    private TextView messageView;

    public ReceivedHolder(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        MessageChat message = getData();
        timeView.setText(message.getTime());
        messageView.setText(message.getContent());
        HttpImageLoader.loadCircle(context, avatarView, message.getService_avatar(), 3, DensityUtils.dpToPx(context, 50));
        // The listener is reattached on every refresh and reads messageView's current text, so it
        // copies whichever message is bound at the moment of the press.
        messageView.setOnLongClickListener(this);
    }

    @Override
    public View createView() {
        View view = View.inflate(context, ResourceUtils.getLayoutResource(context, "jalvaza_lewan_sdk_item_chat_received_message"), null);
        timeView = (TextView) view.findViewById(ResourceUtils.getIdResource(context, "tv_time"));
        avatarView = (ImageView) view.findViewById(ResourceUtils.getIdResource(context,"iv_avatar"));
        messageView = (TextView) view.findViewById(ResourceUtils.getIdResource(context,"tv_message"));
        return view;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == ResourceUtils.getIdResource(context, "tv_message")) {
            ClipboardUtil.copyToClipboard(context,"ReceivedHolder_onLongClick",messageView.getText().toString());
            ToastUtil.showToast(context, ResourceUtils.getStringResource(context,"copy_success"));
        }
        // Returning false leaves the long click unconsumed, so Android continues its own
        // long-press handling after the copy.
        return false;
    }
}
