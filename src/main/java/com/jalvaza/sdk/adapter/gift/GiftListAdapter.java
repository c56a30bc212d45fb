/*
 * Lists gift packs and drives each row's action button by the item's card status. getView fills in
 * the name, icon and tag badge, and stores either the received code or the gift id as the button's
 * tag. bindActionButton and bindGiftInfo then style the row for one flow: receive, copy an already
 * received code, or amoy. Receive and amoy clicks find the signed-in user by the uid saved in
 * preferences and send a request through the base adapter's API client and subscription tracking.
 * On success they post the returned gift on EventDispatcher, and the button is disabled while a
 * request is in flight.
 */
package com.jalvaza.sdk.adapter.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.adapter.LeWanSdkBaseAdapter;
import com.jalvaza.sdk.adapter.ViewHolder;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.event.EventDispatcher;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.view.enums.GiftOperateStatus;
import com.jalvaza.sdk.mvp.view.enums.GiftTagType;
import com.jalvaza.sdk.mvp.view.gift.GetGiftKeySuccessDialog;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description:礼包列表Adapter
 */
public class GiftListAdapter extends LeWanSdkBaseAdapter<GiftItemData> {

    public GiftListAdapter(Context context, List<GiftItemData> data) {
        super(context, data);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutResource(context, "jalvaza_lewan_sdk_item_gift_list");
    }

    @Override
    public void getView(int position, ViewHolder holder) {
        final ImageView iv_tag = holder.findView(ResourceUtils.getIdResource(context,
                "iv_game_icon_border_item_gift_list"));
        ImageView iv_icon = holder.findView(ResourceUtils.getIdResource(context,
                "iv_game_icon_item_gift_list"));
        TextView gift_name = holder.findView(ResourceUtils.getIdResource(context,
                "tv_gift_name_item_gift_list"));
        TextView gift_content = holder.findView(ResourceUtils.getIdResource(context,
                "tv_gift_content_item_gift_list"));
        TextView gift_value = holder.findView(ResourceUtils.getIdResource(context,
                "tv_gift_value_item_gift_list"));
        TextView gift_num = holder.findView(ResourceUtils.getIdResource(context,
                "tv_gift_num_item_gift_list"));
        ProgressBar pb_gift_num = holder.findView(ResourceUtils.getIdResource
                (context,
                        "pb_gift_num_item_gift_list"));
        TextView tv_btn = holder.findView(ResourceUtils.getIdResource(context,
                "tv_function_item_gift_list"));
        final GiftItemData item = items.get(position);
        gift_name.setText(item.getName());
        HttpImageLoader.load(context, iv_icon, item.getIcon_url(), 2);
        // A received code goes on the tag so the copy handler can put it on the clipboard. In
        // every other status the tag is the gift id, which becomes card_id in the receive and amoy
        // requests.
        if (item.getCard_status() == GiftOperateStatus.STATUS_RECEIVED.getCode() ||
                item.getCard_status() == GiftOperateStatus.STATUS_RECEIVED_WASH.getCode()) {
            tv_btn.setTag(item.getUser_code());
        } else {
            tv_btn.setTag(item.getId());
        }
        // Button and info views are both driven by the same card status, so label, colors and text
        // stay consistent within the row.
        bindActionButton(tv_btn, item.getCard_status());
        bindGiftInfo(gift_value, gift_content, gift_num, pb_gift_num, item);

        // Only TAG_TYPE_RIVILEGE and TAG_TYPE_NAVICE show a badge. Any other type hides it, so a
        // recycled row does not keep the badge of an earlier item.
        if (Integer.valueOf(item.getType()) == GiftTagType.TAG_TYPE_RIVILEGE.getCode()) {
            iv_tag.setVisibility(View.VISIBLE);
            iv_tag.setBackgroundResource( ResourceUtils.getDrawableResource(context,
                            "jalvaza_lewan_sdk_gift_tag_rivilege"));
        } else if (Integer.valueOf(item.getType()) == GiftTagType.TAG_TYPE_NAVICE.getCode()) {
            iv_tag.setVisibility(View.VISIBLE);
            iv_tag.setBackgroundResource( ResourceUtils.getDrawableResource(context,
                    "jalvaza_lewan_sdk_gift_tag_navice"));
        } else {
            iv_tag.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the value line, then the description, count text, progress bar and text alignment for
     * the given card status.
     */
    private void bindGiftInfo(TextView gift_value, TextView gift_content, TextView gift_num,
                              ProgressBar pb_gift_num, final GiftItemData item) {
        // An empty or null value hides its view; the else branch makes it visible again, since a
        // recycled row may have hidden it.
        if(TextUtils.isEmpty(item.getValue())){
            gift_value.setVisibility(View.GONE);
        }else{
            gift_value.setVisibility(View.VISIBLE);
            gift_value.setText(item.getValue());
        }
        // Receivable gift: the description is rendered as HTML, and the received percentage feeds
        // both the bar and the centred count text. For example, 37 sets the bar to 37 and appends
        // "%" to the formatted gift_received_num string.
        if (item.getCard_status() == GiftOperateStatus.STATUS_RECEIVE.getCode()) {
            gift_content.setText(Html.fromHtml(item.getDescription()));
            gift_content.setTextColor(getColorResWithId("color_989898"));
            gift_num.setTextColor(Color.WHITE);
            pb_gift_num.setProgress(item.getReceive_code_percentage());
            gift_num.setText(context.getString(ResourceUtils.getStringResource(context,
                    "gift_received_num"), item.getReceive_code_percentage()) + "%");
            pb_gift_num.setVisibility(View.VISIBLE);
            gift_num.setGravity(Gravity.CENTER);
        } else if (item.getCard_status() == GiftOperateStatus.STATUS_RECEIVED.getCode() ||
                item.getCard_status() == GiftOperateStatus.STATUS_RECEIVED_WASH.getCode()) {
            // Received gift: the user's code replaces the description in red and the bar is
            // hidden. The count line shows the end time for STATUS_RECEIVED and the start time for
            // STATUS_RECEIVED_WASH.
            gift_content.setTextColor(Color.RED);
            gift_content.setText(context.getString(ResourceUtils.getStringResource(context,
                    "online_game_tv_gift_receive_code"), item.getUser_code()));
            pb_gift_num.setVisibility(View.GONE);
            gift_num.setTextColor(getColorResWithId("color_989898"));
            gift_num.setText(item.getCard_status() == GiftOperateStatus.STATUS_RECEIVED.getCode() ?
                    "截止:" + item.getEnd_time() : "领取日期:" + item.getStart_time());
            gift_num.setGravity(Gravity.LEFT);
        } else if (item.getCard_status() == GiftOperateStatus.STATUS_AMOY_NO.getCode()) {
            // Amoy status: grey HTML description, no progress bar, and the count from getTao_num
            // formatted into gift_amoyed_num, left-aligned.
            gift_content.setTextColor(getColorResWithId("color_989898"));
            gift_content.setText(Html.fromHtml(item.getDescription()));
            pb_gift_num.setVisibility(View.GONE);
            gift_num.setTextColor(getColorResWithId("color_989898"));
            gift_num.setText(context.getString(ResourceUtils.getStringResource(context,
                    "gift_amoyed_num"), item.getTao_num()));
            gift_num.setGravity(Gravity.LEFT);
        }
    }

    private void bindActionButton(final TextView tv_function, int code) {
        if (code == GiftOperateStatus.STATUS_RECEIVE.getCode()) {
            tv_function.setText(ResourceUtils.getStringResource(context, "online_game_btn_receive"));
            tv_function.setTextColor(Color.WHITE);
            tv_function.setBackgroundResource(ResourceUtils.getDrawableResource(context,
                    "jalvaza_lewan_sdk_btn_blue_selector_new"));
            // A new listener is set on each bind and reads the gift id from the view tag at click
            // time, so it acts on whichever item the recycled row shows now.
            tv_function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag that is missing or not a String counts as empty; the click then stops
                    // with a toast and no request.
                    final String card_code = (v.getTag() instanceof String) ? (String) v.getTag()
                            : "";
                    if (TextUtils.isEmpty(card_code)) {
                        ToastUtil.showToast(context, "获取礼包Id失败了");
                        return;
                    }
                    String uid = PreferenceUtils.getString(context, "key_user_uid");
                    // The saved uid is matched against local user records. With no match the click
                    // does nothing; otherwise the first match supplies token and uid for the
                    // request.
                    List<UserInfo> userInfoList = UserInfoDao.queryByShortUid(uid);
                    if (userInfoList != null && userInfoList.size() > 0) {
                        // Disabling the button and switching to the unclickable drawable before
                        // sending stops repeated taps from sending more receive requests until
                        // onSuccess or onError enables it again.
                        tv_function.setEnabled(false);
                        tv_function.setBackgroundResource(ResourceUtils.getResourceId(context,
                                "drawable", "blue_button_shape_unclick"));
                        UserInfo userInfo = userInfoList.get(0);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("token", userInfo.getToken());
                        params.put("uid", userInfo.getShort_uid());
                        params.put("card_id", card_code);

                        Observable<BaseModel<GiftItemData>> giftItemDataObservable =
                                getApiLeWanService(context).receiveGift(params);

                        addDisposable(giftItemDataObservable, new BaseObserver<GiftItemData>() {
                            @Override
                            public void onSuccess(GiftItemData data) {
                                handleGiftResult(data);
                            }

                            @Override
                            public void onError(String error) {
                                // On failure the button gets back its clickable look and the error
                                // text from the observer is shown as a toast.
                                tv_function.setEnabled(true);
                                tv_function.setBackgroundResource(ResourceUtils.getResourceId
                                        (context, "drawable",
                                                "jalvaza_lewan_sdk_btn_blue_selector_new"));
                                ToastUtil.showToast(context, error);
                            }

                            public void handleGiftResult(GiftItemData data) {
                                if (data != null) {
                                    // The gift is posted on EventDispatcher for its subscribers.
                                    // The dialog shows the received code, and context must be an
                                    // Activity here because it is cast to one to reach the
                                    // fragment manager.
                                    EventDispatcher.getInstance().post(data);
                                    GetGiftKeySuccessDialog dialog = GetGiftKeySuccessDialog
                                            .newInstance(data.getUser_code());
                                    dialog.show(((Activity) context).getFragmentManager(),
                                            "GetGiftKeySuccessDialog");
                                }
                                tv_function.setText(ResourceUtils.getStringResource(context,
                                        "gift_received"));
                                tv_function.setEnabled(true);
                                tv_function.setBackgroundResource(ResourceUtils.getResourceId
                                        (context, "drawable",
                                                "jalvaza_lewan_sdk_btn_blue_selector_new"));
                            }
                        });
                    }
                }
            });
        } else if (code == GiftOperateStatus.STATUS_RECEIVED.getCode() ||
                code == GiftOperateStatus.STATUS_RECEIVED_WASH.getCode()) {
            tv_function.setText(ResourceUtils.getStringResource(context, "online_game_btn_copy"));
            tv_function.setTextColor(getColorResWithId("color_989898"));
            tv_function.setBackgroundResource(ResourceUtils.getDrawableResource(context,
                    "input_shape"));
            // Copy handler: reads the user code from the tag and puts it on the clipboard under
            // the label "online_game_btn_copy", then confirms with a toast.
            tv_function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String user_code = "";
                    if (v.getTag() instanceof String) {
                        user_code = (String) v.getTag();
                    }
                    if (TextUtils.isEmpty(user_code)) {
                        ToastUtil.showToast(context, "获取礼包Key失败了");
                        return;
                    }
                    ClipboardUtil.copyText(context, "online_game_btn_copy", user_code);
                    ToastUtil.showToast(context, "已复制:" + user_code);
                }
            });
        } else if (code == GiftOperateStatus.STATUS_AMOY_NO.getCode()) {
            tv_function.setText(ResourceUtils.getStringResource(context, "online_game_btn_amoy_no"));
            tv_function.setTextColor(Color.WHITE);
            tv_function.setBackgroundResource(ResourceUtils.getDrawableResource(this.context,
                    "jalvaza_lewan_sdk_btn_blue_selector_new"));
            // The amoy flow follows the same checks and user lookup as receive but calls
            // exchangeGift. On success it shows a toast instead of a dialog and relabels the
            // button with gift_amoy_no_ed.
            tv_function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String card_code = (v.getTag() instanceof String) ? (String) v.getTag()
                            : "";
                    if (TextUtils.isEmpty(card_code)) {
                        ToastUtil.showToast(context, "获取礼包Id失败了");
                        return;
                    }
                    String uid = PreferenceUtils.getString(context, "key_user_uid");
                    final List<UserInfo> userInfoList = UserInfoDao.queryByShortUid(uid);
                    if (userInfoList != null && userInfoList.size() > 0) {
                        tv_function.setEnabled(false);
                        tv_function.setBackgroundResource(ResourceUtils.getResourceId(context,
                                "drawable", "blue_button_shape_unclick"));
                        UserInfo userInfo = userInfoList.get(0);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("token", userInfo.getToken());
                        params.put("uid", userInfo.getShort_uid());
                        params.put("card_id", card_code);
                        Observable<BaseModel<GiftItemData>> amoyGift = getApiLeWanService
                                (context).exchangeGift(params);
                        addDisposable(amoyGift, new BaseObserver<GiftItemData>() {
                            @Override
                            public void onSuccess(GiftItemData data) {
                                handleAmoyResult(data);
                            }

                            @Override
                            public void onError(String error) {
                                ToastUtil.showToast(context, error);
                                tv_function.setEnabled(true);
                                tv_function.setBackgroundResource(ResourceUtils.getDrawableResource
                                        (context,
                                                "jalvaza_lewan_sdk_btn_blue_selector_new"));
                            }

                            public void handleAmoyResult(GiftItemData data) {
                                if (data != null) {
                                    EventDispatcher.getInstance().post(data);
                                }
                                tv_function.setEnabled(true);
                                tv_function.setText(ResourceUtils.getStringResource(context,
                                        "gift_amoy_no_ed"));
                                ToastUtil.showToast(context, "淘号成功,请在我的礼包中查看!");
                            }
                        });

                    }
                }
            });
        }
    }

}
