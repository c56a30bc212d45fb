/*
 * Fills one system-message row from a LeWanMessage: its icon, unread marker, name, content and
 * time. getView looks up the row's views through the ViewHolder, using ids resolved by name at
 * runtime through ResourceUtils, and layout comes from getLayoutId the same way.
 */
package com.jalvaza.sdk.adapter.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.sdk.adapter.LeWanSdkBaseAdapter;
import com.jalvaza.sdk.adapter.ViewHolder;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.utils.ResourceUtils;

import java.util.List;

public class LeWanMsgAdapter extends LeWanSdkBaseAdapter<LeWanMessage> {

    public LeWanMsgAdapter(Context context, List<LeWanMessage> messageList) {
        super(context, messageList);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutResource(context,"jalvaza_lewan_sdk_item_message");
    }

    @Override
    public void getView(int position, ViewHolder holder) {
        ImageView iv_type = holder.findView(ResourceUtils.getIdResource(context,"iv_type_icon_item_message"));
        View v_unreadTag = holder.findView(ResourceUtils.getIdResource(context,"v_unread_tag_item_message"));
        TextView tv_type = holder.findView(ResourceUtils.getIdResource(context,"tv_activity_type_item_message"));
        TextView tv_time = holder.findView(ResourceUtils.getIdResource(context,"tv_activity_time_item_message"));
        TextView tv_content = holder.findView(ResourceUtils.getIdResource(context,"tv_activity_content_item_message"));

        LeWanMessage info = items.get(position);

        // A non-empty icon URL always wins. Only without one does the type pick between two
        // bundled drawables: type 1 gets the custom icon and every other value the default message
        // icon. The type goes through Integer.valueOf before being compared with 1.
        if (!TextUtils.isEmpty(info.getIcon_url())){
            HttpImageLoader.load(context, iv_type, info.getIcon_url(), 2);
        }else {
            if (Integer.valueOf(info.getType())==1){
                iv_type.setImageResource(ResourceUtils.getResourceId(context,"drawable","jalvaza_lewan_sdk_ico_custom"));
            }else {
                iv_type.setImageResource(ResourceUtils.getResourceId(context,"drawable","jalvaza_lewan_sdk_message_item_icon"));
            }
        }

        // Only is_read equal to 1 hides the unread marker. Both branches set visibility, so a
        // recycled row never keeps the previous message's marker state.
        if (info.getIs_read()==1){
            v_unreadTag.setVisibility(View.GONE);
        }else {
            v_unreadTag.setVisibility(View.VISIBLE);
        }
        tv_type.setText(info.getName());
        tv_content.setText(info.getContent());
        tv_time.setText(info.getTime());
    }
}
