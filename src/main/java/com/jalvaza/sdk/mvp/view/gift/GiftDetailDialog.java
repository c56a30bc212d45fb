/*
 * Shows the details of one gift passed in through the arguments, in a full-screen view whose title
 * bar steps back or closes all dialogs. The action button's text, style, key text and click
 * handler follow the gift's card status: a gift to receive, a received gift whose code can be
 * copied, or a gift to exchange for a count shown in the key view. Receiving and exchanging send
 * the stored user's token and short uid with the gift id. A non-null answer is posted on RxBus,
 * where the gift list updates its row, and is used to rebind the button. The presenter, a
 * PayRecordPresenter, supplies the API service and holds the request subscriptions.
 */
package com.jalvaza.sdk.mvp.view.gift;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.bus.RxBus;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.gift.PayRecordPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.enums.GiftOperateStatus;
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼包详情,Fragment
 */

public class GiftDetailDialog extends BaseDialogNewView implements IPayRecordDialogView {
    /**
     * Kept as fields so the request callbacks can rebind the button and key text after the server
     * answers.
     */
    private TextView keyCodeView;
    private TextView copyButton;

    //构造方法
    public GiftDetailDialog() {
    }

    @Override
    protected BasePresenter createPresenter() {
        // Routed through createGiftPresenter, which is protected and so can be replaced.
        return createGiftPresenter();
    }

    //对外提供的实例化方法
    public static GiftDetailDialog newInstance(GiftItemData giftItemData) {
        GiftDetailDialog dialog = new GiftDetailDialog();
        Bundle bundle = new Bundle();
        // The gift travels as a Parcelable, and initViews reads it back under the same key.
        bundle.putParcelable("giftItemData", giftItemData);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void initViews(View root) {
        Bundle arguments = getArguments();
        if (null != arguments) {
            GiftItemData giftItemData = arguments.getParcelable("giftItemData");
            // Views are looked up and bound only when a gift is present. Without one, the layout
            // keeps its defaults and the button gets no handler.
            if(giftItemData != null) {
                copyButton = (TextView) findViewByName(root, "tv_copy_activity_gift_detial");
                keyCodeView = (TextView) findViewByName(root, "tv_code_activity_gift_detial");
                TextView nameView = (TextView) findViewByName(root, "tv_app_name_activity_gift_detial");
                ImageView iconView = (ImageView) findViewByName(root, "iv_app_icon_activity_gift_detail");
                TextView serverView = (TextView) findViewByName(root, "tv_server_area_fragment_gift_content");
                TextView contentView = (TextView) findViewByName(root, "tv_gift_content_fragment_gift_content");
                TextView timeView = (TextView) findViewByName(root, "tv_time_fragment_gift_content");
                TextView wayView = (TextView) findViewByName(root, "tv_get_way_fragment_gift_content");
                TextView noteView = (TextView) findViewByName(root, "tv_note_fragment_gift_content");
                nameView.setText(giftItemData.getName());

                HttpImageLoader.load(activity, iconView, giftItemData.getIcon_url(), 2);
                serverView.setText(giftItemData.getService_area());//区服
                // Description and rule arrive as HTML. They are shown as plain text, with the
                // markup dropped and outer whitespace trimmed.
                contentView.setText(Html.fromHtml(giftItemData.getDescription()).toString().trim());//描述
                // The start and end values are joined with " - ".
                timeView.setText(String.format("%s - %s", giftItemData.getStart_time(), giftItemData.getEnd_time()));//时间
                wayView.setText(Html.fromHtml(giftItemData.getRule()).toString().trim());//获取方式
                noteView.setText(giftItemData.getRemark());//备注
                bindButton(copyButton,giftItemData);
            }
        }
    }

    //按钮点击事件处理
    private void bindButton(TextView copyButton, final GiftItemData giftItem) {
        //可领取
        if(giftItem.getCard_status() == GiftOperateStatus.STATUS_RECEIVE.getCode()) {
            // Receivable: a blue button whose click sends the receive request, with the key view
            // left as it was. Each branch sets text, color, background and a new click listener,
            // so a rebind after a server answer switches the button fully. A status matching no
            // branch leaves it untouched.
            copyButton.setText(ResourceUtils.getStringResource(activity, "online_game_btn_receive"));
            copyButton.setTextColor(Color.WHITE);
            copyButton.setBackgroundResource(ResourceUtils.getDrawableResource(activity, "jalvaza_lewan_sdk_btn_blue_selector_new"));
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receiveGift(giftItem);
                }
            });
        } else if(giftItem.getCard_status() == GiftOperateStatus.STATUS_RECEIVED.getCode() ||
                giftItem.getCard_status() == GiftOperateStatus.STATUS_RECEIVED_WASH.getCode()) {
            //可复制
            copyButton.setText(ResourceUtils.getStringResource(activity, "online_game_btn_copy"));
            // Received or received-wash: the key view shows the user code through a format string
            // resource, and a click copies that code.
            keyCodeView.setText(activity.getString(ResourceUtils.getStringResource(activity, "online_game_tv_gift_receive_code"), giftItem.getUser_code()));
            copyButton.setTextColor(getColorRes("color_676767"));
            copyButton.setBackgroundResource(ResourceUtils.getDrawableResource(activity, "input_shape"));
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtil.copyText(activity,"tv_copy_activity_gift_detial",giftItem.getUser_code());
                    ToastUtil.showToast(activity,"已复制" + giftItem.getUser_code());
                }
            });
        } else if(giftItem.getCard_status() == GiftOperateStatus.STATUS_AMOY_NO.getCode()) {
            //可兑换，并且设置可兑换的桃子数量
            copyButton.setText(ResourceUtils.getStringResource(activity, "online_game_btn_amoy_no"));
            copyButton.setTextColor(Color.WHITE);
            // Exchangeable: the key view shows getTao_num through a format string resource, and a
            // click sends the exchange request.
            keyCodeView.setText(activity.getString(ResourceUtils.getStringResource(activity, "gift_amoyed_num"), giftItem.getTao_num()));
            copyButton.setBackgroundResource(ResourceUtils.getDrawableResource(activity, "jalvaza_lewan_sdk_btn_blue_selector_new"));
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exchangeGift(giftItem);
                }
            });
        }
    }

    private void exchangeGift(GiftItemData data) {
        // Token and uid come from the first stored user matching the saved uid. With no match, no
        // request is sent and the click shows nothing.
        List<UserInfo> users = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid"));
        if (users != null && users.size() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("token", users.get(0).getToken());
            params.put("uid", users.get(0).getShort_uid());
            params.put("card_id",data.getId());
            // The call is handed to the presenter along with the callback below.
            Observable<BaseModel<GiftItemData>> observable = presenter.getApiLeWanService(activity).exchangeGift(params);
            presenter.addDisposable(observable, new BaseObserver() {
                @Override
                public void onSuccess(Object responseBody) {
                    // The answer arrives as an Object and is cast to the updated gift.
                    onReceived((GiftItemData) responseBody);
                }
                public void onReceived(GiftItemData data) {
                    if(data != null) {
                        // Posting lets the open gift list mark the matching row received with the
                        // new user code.
                        RxBus.getInstance().post(data);
                        // Rebinds with the server's response, which carries the new status and user
                        // code; without one the button stays as it was.
                        bindButton(copyButton,data);
                    }
                    // The toast shows even when the answer carries no gift.
                    ToastUtil.showToast(activity,getStringRes("gift_receive_success"));
                }

                @Override
                public void onError(String msg) {
                    ToastUtil.showToast(activity, msg);
                }
            });
        }
    }

    private void receiveGift(GiftItemData data) {
        // Same user lookup and parameters as exchangeGift; only the API call differs.
        List<UserInfo> users = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid"));
        if (users != null && users.size() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("token", users.get(0).getToken());
            params.put("uid", users.get(0).getShort_uid());
            params.put("card_id",data.getId());
            Observable<BaseModel<GiftItemData>> observable = presenter.getApiLeWanService(activity).receiveGift(params);
            presenter.addDisposable(observable, new BaseObserver() {
                @Override
                public void onSuccess(Object responseBody) {
                    onReceived((GiftItemData) responseBody);
                }

                public void onReceived(GiftItemData data) {
                    if(data != null) {
                        // Same as after an exchange: the list updates the matching row, and the
                        // button is rebound from the answer's status.
                        RxBus.getInstance().post(data);
                        bindButton(copyButton,data);
                    }
                    ToastUtil.showToast(activity,getStringRes("gift_receive_success"));
                }

                @Override
                public void onError(String msg) {
                    ToastUtil.showToast(activity, msg);
                }
            });
        }
    }

    @Override
    public void loadData() {
    }


    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_gift_detail"), null);
        initViews(root);
        return root;
    }

    protected PayRecordPresenter createGiftPresenter() {
        return new PayRecordPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Full-screen, unlike the fixed-size key dialog.
        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout initTitleBar(View root) {
        TitleBarLayout tbl_account_layout = (TitleBarLayout) findViewByName(root, "tbl_account_layout");
        // The left side shows a white back image 18dp in size instead of the default back view,
        // over a transparent title background.
        tbl_account_layout.setIsLeftBackView(false);
        tbl_account_layout.setTitle(getStringRes("online_game_tv_gift_detail"));
        tbl_account_layout.setTitleColor(getColorRes("white"));
        tbl_account_layout.setLeftImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        tbl_account_layout.setLeftImageIconSize(getDimenPx("dp_18"));
        tbl_account_layout.setTitleLayoutBackground(getColorRes("transparent"));
        tbl_account_layout.setRightImage(0);
        tbl_account_layout.setBottomLineStyle(false, 0, 0);
        tbl_account_layout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left image calls navigateToFragment with this dialog, while the right text
                // closes every dialog through DialogStack.
                navigateToFragment(GiftDetailDialog.this);
            }
        });
        tbl_account_layout.setRightText(getStringRes("main_activity_sdk_close"), getColorRes("white"));
        tbl_account_layout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissAll();
            }
        });
        return tbl_account_layout;
    }


}
