/*
 * Binds each server entry to a list row showing its name and a start-time label. Start dates are
 * compared by calendar day with today: today's entries read "已开" plus HH:mm once the start has
 * passed and "今日" plus HH:mm before it. An empty time gives a blank label, and any other day shows
 * month-day and hour:minute cut from the string.
 */
package com.jalvaza.sdk.adapter.server;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvaza.sdk.adapter.LeWanSdkBaseAdapter;
import com.jalvaza.sdk.adapter.ViewHolder;
import com.jalvaza.sdk.mvp.model.home.ServerItemBean;
import com.jalvaza.sdk.utils.DateUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.TimeRender;

import java.util.Date;
import java.util.List;

public class ServerListAdapter extends LeWanSdkBaseAdapter<ServerItemBean> {

    public ServerListAdapter(Context context, List<ServerItemBean> dataAll) {
        super(context, dataAll);
    }

    @Override
    public int getLayoutId() {
        // The layout and view ids are looked up by name at run time, so these names must match the
        // SDK's resource files.
        return ResourceUtils.getLayoutResource(context, "jalvaza_lewan_sdk_server_list_item");
    }

    @Override
    public void getView(int position, ViewHolder holder) {
        TextView textViewTime = holder.findView(ResourceUtils.getIdResource(context, "server_item_time"));//时间
        TextView textViewName = holder.findView(ResourceUtils.getIdResource(context, "server_item_name"));//区服名称

        ServerItemBean serviceItem = items.get(position);
        String startTime = serviceItem.getStar_time();
        // Both sides are reduced to year-month-day text, so the check compares calendar days, not
        // instants.
        String currentValue = TimeRender.getFormatString(DateUtil.parseDate(startTime), "yyyy-MM-dd");
        String todayValue = TimeRender.getFormatString(System.currentTimeMillis(), "yyyy-MM-dd");
        //当天判断
        if (currentValue.equals(todayValue)) {

            // The shown clock time comes from the timestamp field, while the started-or-not test
            // parses the string field, so the two must agree.
            String time = DateUtil.formatTime(serviceItem.getStar_timestamp(), "HH:mm");
            Date opentime = new Date(DateUtil.parseTimeMillis(startTime));
            Date nowdate = new Date();
            if (nowdate.after(opentime)) {
                textViewTime.setText("已开" + "    " + time);
            } else {
                textViewTime.setText("今日" + "    " + time);
            }
        } else if (TextUtils.isEmpty(startTime)) {
            textViewTime.setText("");
        } else {
            // A string shaped "year-month-day hour:minute:second" loses its year and seconds here,
            // leaving "month-day hour:minute" for the split.
            startTime = startTime.substring(startTime.indexOf("-") + 1, startTime.lastIndexOf(":"));
            String[] times = startTime.split(" ");

            if (times.length == 0) {
                textViewTime.setText(startTime);
            } else {
                textViewTime.setText(times[0] + "    " + times[1]);
            }
        }

        textViewName.setText(serviceItem.getServer_name());

    }


}
