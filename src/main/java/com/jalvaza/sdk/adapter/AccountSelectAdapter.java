/*
 * Shows the saved accounts as a list. Each row gives the account name, the last game the account
 * logged into and a delete icon. getView inflates the row layout by resource name through
 * ResourceUtils and keeps its views in an AccountViewHolder stored as the row's tag. It then binds
 * the UserInfo at that position. A tap on delete goes to the listener set by
 * setDeleteOnClickListener, and refreshListView swaps in a new list and redraws.
 */
package com.jalvaza.sdk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.utils.ResourceUtils;

import java.util.List;

/**
 * @Description:选择已有账号列表的Adapter
 */
public class AccountSelectAdapter extends BaseAdapter {

    /**
     * Backing list of accounts; it may be null, in which case getCount reports zero rows.
     */
    private List<UserInfo> users;

    private Activity activity;

    private OnDeleteClickListener deleteListener;

    public AccountSelectAdapter(List<UserInfo> users, Activity activity) {
        this.users = users;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfo user = users.get(position);
        AccountViewHolder holder;
        // A row is inflated only when the list has no recycled view to offer. A recycled row
        // reuses the holder in its tag, so the three findViewById lookups run once per row view,
        // not once per bind.
        if (convertView == null) {
            holder = new AccountViewHolder();
            convertView = LayoutInflater.from(activity).inflate(ResourceUtils.getResourceId(activity,
                    "layout", "jalvaza_lewan_sdk_item_account_list_layout"), null);
            holder.nameView = (TextView) convertView.findViewById(ResourceUtils.getResourceId(activity,
                    "id", "tv_item_name"));
            holder.lastLoginView = (TextView) convertView.findViewById(ResourceUtils
                    .getResourceId(activity, "id", "tv_last_login_game"));
            holder.deleteButton = (ImageView) convertView.findViewById(ResourceUtils.getResourceId
                    (activity, "id", "iv_delete"));
            holder.deleteButton.setTag(user);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        String name = "";
        // The mobile number is the preferred display name; an empty or null mobile falls back to
        // the username.
        if (!TextUtils.isEmpty(user.getMobile())) {
            name = user.getMobile();
        } else {
            name = user.getUsername();
        }
        holder.nameView.setText(name);
        String lastLoginGameName = user.getLastLoginGameName();
        // An empty or null game name still fills the line with the "无" text, so a recycled row
        // never keeps the game of the account it showed before.
        if (TextUtils.isEmpty(lastLoginGameName)) {
            holder.lastLoginView.setText("最近登录：无");
        } else {
            holder.lastLoginView.setText("最近登录：" + lastLoginGameName);
        }
        // A new listener is set on every bind and captures the final local user. A recycled row
        // therefore deletes the account it shows now, not the one it held earlier.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除用户
                if (deleteListener != null) {
                    // With no listener registered, a tap on delete does nothing.
                    deleteListener.onDelete(user);
                }
            }
        });
        return convertView;
    }

    public interface OnDeleteClickListener {
        void onDelete(UserInfo user);
    }

    public void setDeleteOnClickListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public static final class AccountViewHolder {
        public TextView nameView;
        public TextView lastLoginView;
        public ImageView deleteButton;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the field is replaced, and
     * notifyDataSetChanged makes the ListView call getView again for the visible rows.
     */
    public void refreshListView(List<UserInfo> users) {
        if (users != null) {
            this.users = users;
            notifyDataSetChanged();
        }
    }
}
