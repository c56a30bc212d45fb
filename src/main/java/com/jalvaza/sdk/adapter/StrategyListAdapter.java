/*
 * Lists strategy articles. Each row comes from a layout looked up by name and shows an item's
 * title, description and creation date. Row recycling comes from the base adapter, and the three
 * text views are fetched through the ViewHolder cache.
 */
package com.jalvaza.sdk.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jalvaza.sdk.mvp.model.strategy.StrategyItemBean;
import com.jalvaza.sdk.utils.ResourceUtils;

import java.util.List;

public class StrategyListAdapter extends LeWanSdkBaseAdapter<StrategyItemBean> {
    public StrategyListAdapter(Context context, List<StrategyItemBean> data) {
        super(context, data);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutResource(context, "jalvaza_lewan_sdk_strategy_item");
    }

    @Override
    public void getView(int position, ViewHolder viewHolder) {
        // Id names are turned into resource ids on each bind; the ViewHolder then returns the
        // cached view for each resolved id.
        TextView txt_raiders_title = viewHolder.findView(ResourceUtils.getIdResource
                (context, "txt_raiders_title"));
        TextView txt_update_time = viewHolder.findView(ResourceUtils.getIdResource
                (context, "txt_update_time"));
        TextView txt_raiders_desc = viewHolder.findView(ResourceUtils.getIdResource
                (context, "txt_raiders_desc"));
        StrategyItemBean item = this.items.get(position);
        txt_raiders_title.setText(item.getTitle());
        txt_raiders_desc.setText(item.getDescription());
        txt_update_time.setText(item.getCreate_date());
    }
}
