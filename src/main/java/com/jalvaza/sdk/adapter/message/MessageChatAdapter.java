/*
 * Adapts a list of chat messages to a ListView, showing each as a sent or received row.
 * getItemViewType maps each message's type to one of two view kinds. getView creates a SentHolder
 * or ReceivedHolder for new rows, or reuses the holder stored in a recycled view's tag, then binds
 * the message to it. Every holder created is kept so removeDisposable can cancel its pending
 * requests.
 */
package com.jalvaza.sdk.adapter.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvaza.sdk.mvp.model.message.MessageChat;

import java.util.ArrayList;
import java.util.List;

public class MessageChatAdapter extends BaseAdapter {
    private Context context;
    private List<MessageChat> messages;
    private final int viewTypeReceived = 0;
    private final int viewTypeSent = 1;
    private BaseHolder holder;
    private List<BaseHolder> holders = new ArrayList<>();

    public MessageChatAdapter(Context context, List<MessageChat> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a message the user sent; any other value is shown as received.
        return messages.get(position).getType() == 0 ? viewTypeSent : viewTypeReceived;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two view types makes the ListView pass back only a convertView of the same
        // kind, so the tag cast in getView yields the matching holder class.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            holder = (BaseHolder) convertView.getTag();
        } else {
            if (viewTypeSent == getItemViewType(position)) {
                holder = new SentHolder(context);
            } else {
                holder = new ReceivedHolder(context);
            }
            // Only newly made holders are recorded; recycled ones are already in the list.
            holders.add(holder);
        }
        holder.setData(messages.get(position));
        holder.refresh();
        return holder.getView();
    }

    public void addMessage(MessageChat message) {
        // A null list skips the add but still notifies the ListView.
        if (messages != null) {
            messages.add(message);
        }
        notifyDataSetChanged();
    }

    /**
     * Disposes the subscriptions of every holder this adapter has made.
     */
    public void removeDisposable() {
        for (BaseHolder made : holders) {
            made.dispose();
        }
    }

}
