/*
 * Lets the player pick a payment channel for one order and start the payment; the order arrives as
 * a UserPayBean in the fragment arguments. The channel row opens PayChannelSelectDialog and stores
 * the chosen index in selectedChannel. On each tap of the pay button, selectedChannel decides
 * whether the local balance is checked first or the order goes straight to
 * PayCenterPresenter.createOrder. The presenter answers through IPayCenterCallBackView: an Alipay
 * order is handed to the Alipay PayTask and its result is fed back to the presenter's handler,
 * while a WeChat order opens WeChatPayWebDialog. Final success, failure or pending results show a
 * PayResultViewDialog and reach the optional RechargeCallback; the pay button is disabled while an
 * order is created and re-enabled by the order-created callbacks and simpleMethod.
 */
package com.jalvaza.sdk.mvp.view.pay.operate;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.PayWayInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.presenter.gift.PayCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.Map;

/**
 * 支付中心
 */
public class PayCenterDialog extends BaseDialogNewView<PayCenterPresenter> implements IPayCenterCallBackView {

    /**
     * Index of the chosen channel, taken from PayWayInfo.ownIndex; it is 0 until the player picks
     * one. Channel 0 shows the default tips, and channel 2 takes the balance-check path.
     */
    private int selectedChannel;
    private TextView payButton;
    /**
     * Public as well as settable through setRechargeCallback; each direct call on it is
     * null-checked, and it is passed unchanged to WeChatPayWebDialog.
     */
    public RechargeCallback rechargeCallback;

    @Override
    protected PayCenterPresenter createPresenter() {
        return new PayCenterPresenter(activity, this);
    }

    /**
     * The bean is stored in the arguments under the key that initViews reads it back with.
     */
    public static PayCenterDialog newInstance(UserPayBean payCenterUserBean) {
        PayCenterDialog dialog = new PayCenterDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("payCenterUserBean", payCenterUserBean);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return createExactWidthParams("dp_310", "dp_269");
    }

    @Override
    protected TitleBarLayout initTitleBar(View parentView) {
        return null;
    }

    @Override
    public void loadData() {
    }

    private void bindChannelSelector(LinearLayout channelSelector, final TextView channelNameView, final TextView tvTips,
                                     final ImageView channelIconView) {
        channelSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new selector is built on each tap and is given the current selectedChannel
                // together with the listener.
                PayChannelSelectDialog selectDialog = PayChannelSelectDialog.newInstance(0, null);
                selectDialog.setChannelOptions(selectedChannel, new PayChannelSelectDialog.OnPayWaySelectedListener() {
                    @Override
                    public void onPayWaySelected(PayWayInfo payType) {
                        //选择支付方式的响应
                        if (payType != null) {
                            channelNameView.setText(payType.name);
                            // Only a non-null choice changes the channel; with null, the previous
                            // channel, name and icon stay as they were.
                            selectedChannel = payType.ownIndex;
                            channelIconView.setImageResource(payType.iconId);
                            // The tips are visible only for channel 0; for example, picking
                            // channel 2 hides them and going back to channel 0 shows them again.
                            if (selectedChannel == 0) {
                                tvTips.setVisibility(View.VISIBLE);
                            } else {
                                tvTips.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtil.showToast(activity, "\u9009\u53d6\u652f\u4ed8\u65b9\u5f0f\u5931\u8d25");
                        }
                    }
                });
                selectDialog.show(activity.getFragmentManager(), "PayChannelSelectDialog");
            }
        });
    }

    private void bindPayButton(final UserPayBean payCenterUserBean) {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCenterUserBean != null) {
                    // The balance channel checks the balance locally before creating an order and
                    // disables the button only when it creates one, because no slow request is
                    // started on the insufficient path. Float.valueOf throws NumberFormatException
                    // if the amount is not numeric.
                    if (2 == selectedChannel) {
                        if (presenter.hasEnoughBalance(Float.valueOf(payCenterUserBean.getAmount()))) {
                            payButton.setEnabled(false);
                            payButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable",
                                    "blue_button_shape_unclick"));
                            // The balance channel passes "localHost" as the notify address,
                            // whereas the other channels pass the address saved in preferences
                            // under key_notifi_url.
                            presenter.createOrder(selectedChannel, payCenterUserBean.getCp_orderid(), payCenterUserBean.getExt(), "localHost", payCenterUserBean.getAmount(), "0");
                        } else {
                            ToastUtil.showToast(activity, "\u4e50\u5e01\u4e0d\u8db3,\u8bf7\u5148\u8fdb\u884c\u4e50\u5e01\u5145\u503c");
                            // Only this result dialog receives the order bean; every other
                            // PayResultViewDialog in this class gets null.
                            PayResultViewDialog.
                                    newInstance(activity.getResources().getString(ResourceUtils.getStringResource(activity, "lewan_recharge_balance_non_enough_tips")),
                                            activity.getResources().getString(ResourceUtils.getStringResource(activity, "now_recharge")), payCenterUserBean).show(activity.getFragmentManager(), "PayResultViewDialog");
                        }

                    } else {
                        // Other channels disable the button at once, because creating the order is
                        // their first step and no local check comes before it.
                        payButton.setEnabled(false);
                        payButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable",
                                "blue_button_shape_unclick"));
                        presenter.createOrder(selectedChannel, payCenterUserBean.getCp_orderid(), payCenterUserBean.getExt(), PreferenceUtils.getString(activity, "key_notifi_url"), payCenterUserBean.getAmount(), "0");
                    }
                } else {
                    ToastUtil.showToast(activity, "\u83b7\u53d6\u652f\u4ed8\u4fe1\u606f\u5931\u8d25");
                }
            }
        });
    }

    public void setRechargeCallback(RechargeCallback rechargeCallback) {
        this.rechargeCallback = rechargeCallback;
    }


    @Override
    public void simpleMethod(int what, Object objects) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable",
                        "blue_button_shape"));
            }
        });
    }

    @Override
    public void createOrderAlipaySuccess(AliPayOrderInfo aliPayOrderInfo) {
        // The button comes back as soon as the order exists, before the Alipay flow starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable",
                        "blue_button_shape"));
            }
        });
        try {
            final String orderInfo = aliPayOrderInfo.getOrder_info();
            final String orderId = aliPayOrderInfo.getOrderid();
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs inside the
                    // runnable handed to executeRunnable rather than in this method.
                    PayTask aliPay = new PayTask(activity);
                    Map<String, String> result = aliPay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 1;
                    // The order id is put into Alipay's result map under lewan_alipay_orderId
                    // before the map is sent as the object of a message with what set to 1.
                    result.put("lewan_alipay_orderId", orderId);
                    msg.obj = result;
                    // handleMessage is called directly, not posted through the Handler's queue, so
                    // it runs on the same thread that ran payV2.
                    presenter.getHandler().handleMessage(msg);
                }
            };
            LewanSDK.getInstance().executeRunnable(payRunnable);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(activity, ResourceUtils.getResourceId(activity, "string", "remote_call_failed"));
        }
    }

    @Override
    public void createOrderWeChatSuccess(WeChatOrderInfo weChatOrderInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable",
                        "blue_button_shape"));
            }
        });
        // The WeChat page receives this dialog's RechargeCallback, so results reported there go to
        // the same caller.
        WeChatPayWebDialog weChatPayWebDialog = WeChatPayWebDialog.newInstance(weChatOrderInfo.getPay_url());
        weChatPayWebDialog.setRechargeCallback(rechargeCallback);
        weChatPayWebDialog.show(activity.getFragmentManager(), "WeChatPayWebDialog");
    }


    @Override
    public void rechargeSuccessClosePayDialog(String message) {
    }

    @Override
    public void currentPaySuccess(String code, final String message) {
        // Success posts the callback to the UI thread and shows the result dialog; this dialog
        // itself stays open.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rechargeCallback != null) {
                    rechargeCallback.paySuccess();
                }
            }
        });
        PayResultViewDialog.
                newInstance(message,
                        activity.getResources().getString(ResourceUtils.getStringResource(activity, "recharge_return_to_game")), null).show(activity.getFragmentManager(), "PayResultViewDialog");
    }

    @Override
    public void currentPayFail(final String errorCode, final String errorString) {
        // Failure, like pending, shows the result dialog first and then posts the callback, which
        // is the reverse of the success order.
        PayResultViewDialog.
                newInstance(errorString, activity.getResources().getString(ResourceUtils.getStringResource(activity, "recharge_return_to_game")), null).show(activity.getFragmentManager(), "PayResultViewDialog");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rechargeCallback != null) {
                    rechargeCallback.payFail(errorCode, errorString);
                }
            }
        });
    }

    @Override
    public void currentPayHold(String code, final String message) {
        PayResultViewDialog.
                newInstance(message, activity.getResources().getString(ResourceUtils.getStringResource(activity, "recharge_return_to_game")), null).show(activity.getFragmentManager(), "PayResultViewDialog");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rechargeCallback != null) {
                    rechargeCallback.payDealing();
                }
            }
        });
    }


    private void initViews(View parentView) {
        // The title bar is set up here because initTitleBar returns null; no extra listener is
        // attached to its left button.
        setupTitleBar(parentView, getStringRes("lewan_recharge_center"), this);

        LinearLayout channelSelector = (LinearLayout) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "ll_selectChannel"));
        payButton = (TextView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "tv_startPay"));

        final TextView channelNameView = (TextView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "tv_payTypeName"));
        TextView tvGameName = (TextView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "tv_payGameName"));
        // The game name is filled in only when init info is available; otherwise the layout's text
        // stays.
        if (LewanSDK.getInstance().getmInitialInfo() != null) {
            tvGameName.setText(LewanSDK.getInstance().getmInitialInfo().getName());
        }
        TextView tvPayTotalAmount = (TextView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "tv_payTotalAmount"));
        final TextView tvTips = (TextView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "tv_recharge_default_tips"));
        final ImageView channelIconView = (ImageView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "iv_selectChannelIcon"));

        // Kept as a local and captured by bindPayButton rather than stored in a field.
        UserPayBean payCenterUserBean = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            payCenterUserBean = arguments.getParcelable("payCenterUserBean");
        }
        if (payCenterUserBean != null) {
            // The amount string from the bean is shown unformatted, between a fixed prefix and a
            // fixed suffix character.
            tvPayTotalAmount.setText("\uffe5" + payCenterUserBean.getAmount() + "\u5143");
        }
        bindChannelSelector(channelSelector, channelNameView, tvTips, channelIconView);
        // The button is bound even with a null bean; a tap then only shows a toast.
        bindPayButton(payCenterUserBean);
    }


    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(ResourceUtils.getResourceId(activity, "layout",
                "jalvaza_lewan_sdk_dialog_pay_center"), null);
        // initViews looks its views up in the inflated tree, so it must run before the view is
        // returned.
        initViews(parentView);
        return parentView;
    }

}
