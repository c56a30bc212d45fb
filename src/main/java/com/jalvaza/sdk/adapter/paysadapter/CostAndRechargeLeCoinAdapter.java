/*
 * Fills one row of a purchase record list from a CostRecordInfo. The itemType given at
 * construction decides the first line: type 0 shows the formatted amount, and type 1 converts the
 * amount into a count using the rate from the SDK's init info. The other lines show the payment
 * type with a detail string, the order id, the date and a shortened, colored status.
 */
package com.jalvaza.sdk.adapter.paysadapter;

import android.content.Context;
import android.widget.TextView;

import com.jalvaza.sdk.adapter.LeWanSdkBaseAdapter;
import com.jalvaza.sdk.adapter.ViewHolder;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.model.pay.record.CostRecordInfo;
import com.jalvaza.sdk.utils.DateUtil;
import com.jalvaza.sdk.utils.DecimalUtils;
import com.jalvaza.sdk.utils.ResourceUtils;

import java.util.List;

public class CostAndRechargeLeCoinAdapter extends LeWanSdkBaseAdapter<CostRecordInfo> {


    public CostAndRechargeLeCoinAdapter(Context context, List<CostRecordInfo> itemList, int itemType) {
        super(context, itemList, itemType);

    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getResourceId(context,"layout","jalvaza_lewan_sdk_item_recharge_record_layout");
    }

    @Override
    public void getView(int position, ViewHolder holder) {

        CostRecordInfo rechargeRecordInfo = items.get(position);
        //时间
        final String time = DateUtil.formatDate(rechargeRecordInfo.getCreate_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        //加乐币--充值类型
        final String type_name = rechargeRecordInfo.getType_name();
        //加乐币---充值金额
        final String amounts = rechargeRecordInfo.getAmount();
        final String amount = DecimalUtils.formatMoneyString(amounts);
        //充值的加乐币数量&充值的角色数量
        final String detail = context.getString(ResourceUtils.getResourceId(context, "string", "recharge_record_detail_model"), amount);

        final String status = rechargeRecordInfo.getStatusTip(context);
        final int state = rechargeRecordInfo.getStatus();

        TextView tv_item_recharge_name = holder.findView(ResourceUtils.getResourceId(context,"id","tv_item_recharge_name"));
        if (itemType==0){
            tv_item_recharge_name.setText("购买:"+ amount);
        }else if(itemType==1){
            if (LewanSDK.getInstance().getmInitialInfo()!=null){
                // The count is the rate times the raw amount, truncated by the int cast: a rate of
                // 10 and an amount of "6.55" give 65.5, shown as 65个. Double.valueOf needs a
                // numeric amount string. With no init info, or an itemType other than 0 or 1, the
                // text is not set, so a recycled row keeps its previous text.
                tv_item_recharge_name.setText("购买:"+(int) (LewanSDK.getInstance().getmInitialInfo().getB_rate()*Double.valueOf(amounts).doubleValue())+"个");
            }
        }
        TextView tv_item_recharge_method = holder.findView(ResourceUtils.getResourceId(context,"id","tv_item_recharge_method"));
        tv_item_recharge_method.setText("消费方式:"+ type_name+detail);
        TextView tv_item_recharge_order_number = holder.findView(ResourceUtils.getResourceId(context,"id","tv_item_recharge_order_number"));
        tv_item_recharge_order_number.setText(rechargeRecordInfo.getOrder_id());
        TextView tv_item_recharge_order_time = holder.findView(ResourceUtils.getResourceId(context,"id","tv_item_recharge_order_time"));
        tv_item_recharge_order_time.setText(time);
        TextView tv_item_recharge_order_state = holder.findView(ResourceUtils.getResourceId(context,"id","tv_item_recharge_order_state"));

        // A status longer than three characters loses its first two: "abcd" becomes "cd", while a
        // three-character status is shown whole.
        if (status.length()>3){
            tv_item_recharge_order_state.setText(status.subSequence(2,status.length()));
        }else {
            tv_item_recharge_order_state.setText(status);
        }

        // Only STATUS_FAIL is red and every other status uses the dark_gary color, so a recycled
        // row is always recolored.
        if(state == CostRecordInfo.STATUS_FAIL){
            tv_item_recharge_order_state.setTextColor(context.getResources().getColor(ResourceUtils.getResourceId(context,"color","red")));
        }else {
            tv_item_recharge_order_state.setTextColor(context.getResources().getColor(ResourceUtils.getResourceId(context,"color","dark_gary")));
        }
    }

}
