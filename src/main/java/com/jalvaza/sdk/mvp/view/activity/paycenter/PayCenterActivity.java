/*
 * Shows the recharge dialog for one payment. newInstance stores a UserPayBean in the arguments,
 * and setupViews shows its amount and wires a channel picker and the pay button. The picker writes
 * channelIndex, which startPay reads to pick the balance check or a direct createOrder call with
 * the stored notify URL; the button stays disabled while an order is created. PayCenterPresenter
 * answers through the IPayCenterCallBackView methods. Order results re-enable the button and hand
 * off to Alipay's PayTask or to a WeChat web dialog, and final outcomes show a PayResultViewDialog
 * and notify the game's recharge callback.
 */
package com.jalvaza.sdk.mvp.view.activity.paycenter;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.PayWayInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.gift.PayCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.pay.operate.PayChannelSelectDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.PayResultViewDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.WeChatPayWebDialog;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.mvp.view.usercenter.BindPhoneDialog;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.List;
import java.util.Map;

/**
 * @desc: 支付中心
 */
public class PayCenterActivity extends BaseDialogNewView implements IPayCenterCallBackView {

    /**
     * Pay button; disabled and grayed while an order is created, and re-enabled by the presenter
     * callbacks.
     */
    private TextView payButton;
    /**
     * ownIndex of the channel chosen in PayChannelSelectDialog. It is 0 until a channel is picked,
     * and 2 takes the balance path in startPay.
     */
    private int channelIndex;
    /**
     * Set once the bind-phone dialog has been shown, so it appears at most once per dialog
     * instance; later taps pay directly even if no phone was bound.
     */
    private boolean bindPhonePrompted;

    /**
     * The bean goes into the arguments under the key setupViews reads. Without it the dialog shows
     * no amount and its pay button is never wired.
     */
    public static PayCenterActivity newInstance(UserPayBean userPayBean) {
        PayCenterActivity dialog = new PayCenterActivity();
        Bundle bundle = new Bundle();
        bundle.putParcelable("payCenterUserBean", userPayBean);
        dialog.setArguments(bundle);
        return dialog;

    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_pay_center"), null);
        setupViews(view);
        return view;
    }

    @Override
    public BasePresenter createPresenter() {
        // The presenter must be a PayCenterPresenter, because startPay and the Alipay runnable
        // cast presenter to that type.
        return createPayPresenter();
    }

    public PayCenterPresenter createPayPresenter() {
        return new PayCenterPresenter(getActivity(), this);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Touching outside the dialog does not close it.
        return new BaseDialogParams(activity).setmCanceledOnTouchOutside(false);
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewByName(view, "tbl_account_layout");
        titleBarLayout.setTitle(getStringRes("lewan_recharge_center"));
        titleBarLayout.setTitleLayoutBackground(getColorRes("white"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(ResourceUtils.getResourceId(getActivity(), "drawable", "ic_jalvaza_lewan_sdk_bar_back"));
        titleBarLayout.setLeftImageIconSize(getDimenPx("dp_18"));
        titleBarLayout.setRightImage(0);
        titleBarLayout.setTitleSize(18);
        titleBarLayout.setTitleColor(getColorRes("color_249dec"));
        titleBarLayout.setBottomLineStyle(true, getDimenPx("dp_2"), getColorRes("color_249dec"));
        // The back arrow closes every dialog on DialogStack, not just this one.
        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissAll();
            }
        });
        return titleBarLayout;
    }

    private void setupViews(View view) {
        LewanSDK.getInstance().showSpiritMenu(getActivity());
        LinearLayout ll_selectChannel = (LinearLayout) findViewByName(view, "ll_selectChannel");
        payButton = (TextView) findViewByName(view, "tv_startPay");
        TextView tv_payTypeName = (TextView) findViewByName(view, "tv_payTypeName");
        TextView tv_payGameName = (TextView) findViewByName(view, "tv_payGameName");
        // The game name is filled in only when the SDK's init info is present; otherwise the
        // layout's own text stays.
        if (LewanSDK.getInstance().getmInitialInfo() != null) {
            tv_payGameName.setText(LewanSDK.getInstance().getmInitialInfo().getName());
        }
        TextView tv_payTotalAmount = (TextView) findViewByName(view, "tv_payTotalAmount");
        TextView tv_recharge_default_tips = (TextView) findViewByName(view, "tv_recharge_default_tips");
        ImageView iv_selectChannelIcon = (ImageView) findViewByName(view, "iv_selectChannelIcon");


        Bundle bundle = getArguments();
        UserPayBean bean = null;
        if (bundle != null) {
            bean = bundle.getParcelable("payCenterUserBean");
        }
        // The amount is shown as the bean holds it, e.g. "10" displays as ￥10元. The channel picker
        // and pay button are wired only here, so a missing bean leaves both inert.
        if (bean != null) {
            tv_payTotalAmount.setText("￥" + bean.getAmount() + "元");
            bindChannelSelector(ll_selectChannel, tv_payTypeName, tv_recharge_default_tips, iv_selectChannelIcon);
            bindPayButton(bean);
        }
    }

    /**
     * 绑定选择支付方式
     *
     * @param ll_selectChannel
     * @param tv_recharge_default_tips
     */
    private void bindChannelSelector(LinearLayout ll_selectChannel, final TextView tv_payTypeName, final TextView tv_recharge_default_tips, final ImageView iv_selectChannelIcon) {
        ll_selectChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens with the current channelIndex preselected, and its listener
                // runs on each choice.
                PayChannelSelectDialog dialog = PayChannelSelectDialog.newInstance(0, null);
                dialog.setChannelOptions(channelIndex, new PayChannelSelectDialog.OnPayWaySelectedListener() {
                    @Override
                    public void onPayWaySelected(PayWayInfo info) {
                        if (info != null) {
                            tv_payTypeName.setText(info.name);
                            channelIndex = info.ownIndex;
                            iv_selectChannelIcon.setImageResource(info.iconId);
                            // The default tips show only for channel 0, the channel in effect
                            // before any choice is made.
                            if (channelIndex == 0) {
                                tv_recharge_default_tips.setVisibility(View.VISIBLE);
                            } else {
                                tv_recharge_default_tips.setVisibility(View.GONE);
                            }
                        } else {
                            // A null choice leaves the previous channel and its name, icon and
                            // tips unchanged.
                            ToastUtil.showToast(getActivity(), "选取支付方式失败");
                        }
                    }
                });
                dialog.show(getFragmentManager(), "PayChannelSelectDialog");
            }
        });
    }


    private void bindPayButton(final UserPayBean bean) {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    String uid = PreferenceUtils.getString(getActivity(), "key_user_uid");
                    // Paying needs a local user record for the stored uid; with none, the tap does
                    // nothing.
                    List<UserInfo> infos = UserInfoDao.queryByShortUid(uid);
                    if (infos != null && infos.size() > 0) {
                        UserInfo userInfo = infos.get(0);
                        // A user without a mobile number is first asked, once, to bind one. A
                        // successful bind then starts the payment from the dialog's listener.
                        if (TextUtils.isEmpty(userInfo.getMobile()) && !bindPhonePrompted) {
                            showBindPhoneDialog(userInfo, bean);
                            bindPhonePrompted = true;
                        } else {
                            startPay(bean);
                        }
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "获取支付信息失败");
                }
            }
        });
    }

    private void showBindPhoneDialog(final UserInfo userInfo, final UserPayBean bean) {
        BindPhoneDialog dialog = BindPhoneDialog.newInstance(userInfo, BindPhoneDialog.TYPE_RECHARGE);
        dialog.setListener(new BindPhoneDialog.OnPhoneBoundListener() {
            @Override
            public void onPhoneBound(UserInfo boundUserInfo) {
                if (userInfo != null) {
                    startPay(bean);
                }
            }
        });
        dialog.show(getFragmentManager(), "BindPhoneDialog");
    }

    private void startPay(final UserPayBean bean) {
        // The balance channel checks funds first and disables the button only when it creates an
        // order; any other channel disables it at once. A presenter callback turns it back on.
        if (2 == channelIndex) {
            // The amount string is parsed with Float.valueOf, so a non-numeric amount throws
            // NumberFormatException here. The balance order is created with "localHost" in place
            // of the stored notify URL.
            if (((PayCenterPresenter) presenter).hasEnoughBalance(Float.valueOf(bean.getAmount()))) {
                payButton.setEnabled(false);
                payButton.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "blue_button_shape_unclick"));
                ((PayCenterPresenter) presenter).createOrder(channelIndex, bean.getCp_orderid(), bean.getExt(), "localHost", bean.getAmount(), "0");
            } else {
                // Too little balance creates no order and leaves the button enabled. The result
                // dialog gets the bean along with the now_recharge label.
                ToastUtil.showToast(getActivity(), "乐币不足,请先进行乐币充值");
                PayResultViewDialog dialog = PayResultViewDialog.newInstance(getResources().getString(ResourceUtils.getStringResource(getActivity(), "lewan_recharge_balance_non_enough_tips")), getResources().getString(ResourceUtils.getStringResource(getActivity(), "now_recharge")), bean);
                dialog.show(getFragmentManager(), "PayResultViewDialog");
            }
        } else {
            // Locking the button before createOrder keeps repeat taps from starting a second order
            // while one is pending.
            payButton.setEnabled(false);
            payButton.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "blue_button_shape_unclick"));
            ((PayCenterPresenter) presenter).createOrder(channelIndex, bean.getCp_orderid(), bean.getExt(), PreferenceUtils.getString(getActivity(), "key_notifi_url"), bean.getAmount(), "0");
        }
    }

    @Override
    public void rechargeSuccessClosePayDialog(String message) {

    }

    @Override
    public void simpleMethod(int methodType, Object obj) {
        // Ignores methodType and obj and only restores the button; runOnUiThread lets any calling
        // thread touch the view.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "blue_button_shape"));
            }
        });
    }

    @Override
    public void createOrderAlipaySuccess(final AliPayOrderInfo aliPayOrderInfo) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "blue_button_shape"));
            }
        });
        // The catch covers reading the order fields and submitting the runnable, e.g. a null
        // aliPayOrderInfo ends in the toast. Exceptions thrown later inside run() are not caught
        // here.
        try {
            final String orderInfoStr = aliPayOrderInfo.getOrder_info();
            final String orderId = aliPayOrderInfo.getOrderid();
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(getActivity());
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(orderInfoStr, true);
                    // The result map from payV2 gets the order id added and goes, as a message
                    // with what 1, straight to the presenter handler's handleMessage. It runs on
                    // the thread that ran payV2, not through the handler's queue.
                    Message msg = new Message();
                    msg.what = 1;
                    result.put("lewan_alipay_orderId", orderId);
                    msg.obj = result;
                    ((PayCenterPresenter) presenter).getHandler().handleMessage(msg);
                }
            };
            // payV2 blocks until the Alipay flow returns, so the runnable is handed to
            // LewanSDK.executeRunnable instead of running here.
            LewanSDK.getInstance().executeRunnable(payRunnable);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getActivity(), ResourceUtils.getResourceId(getActivity(), "string", "remote_call_failed"));
        }
    }

    @Override
    public void createOrderWeChatSuccess(WeChatOrderInfo weChatOrderInfo) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "blue_button_shape"));
            }
        });
        // The WeChat payment runs in a web dialog opened at the order's pay URL, which gets the
        // game's recharge callback to report the result.
        WeChatPayWebDialog weChatPayWebDialog = WeChatPayWebDialog.newInstance(weChatOrderInfo.getPay_url());
        weChatPayWebDialog.setRechargeCallback(LewanSDK.getInstance().getmRechargeCallBack());
        weChatPayWebDialog.show(getFragmentManager(), "WeChatPayWebDialog");
    }

    @Override
    public void currentPaySuccess(final String code, String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The game's callback is optional; without one, only the result dialog appears.
                // code is not used on success.
                if (LewanSDK.getInstance().getmRechargeCallBack() != null) {
                    LewanSDK.getInstance().getmRechargeCallBack().paySuccess();
                }
            }
        });
        PayResultViewDialog dialog = PayResultViewDialog.newInstance(msg, getResources().getString(ResourceUtils.getStringResource(getActivity(), "recharge_return_to_game")), null);
        dialog.show(getFragmentManager(), "PayResultViewDialog");
    }

    @Override
    public void currentPayFail(final String code, final String msg) {
        // Fail and hold show the same dialog as success, with msg and a return-to-game label. They
        // then report payFail with code and msg, or payDealing, to the game's callback if one is
        // set.
        PayResultViewDialog dialog = PayResultViewDialog.newInstance(msg, getResources().getString(ResourceUtils.getStringResource(getActivity(), "recharge_return_to_game")), null);
        dialog.show(getFragmentManager(), "PayResultViewDialog");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LewanSDK.getInstance().getmRechargeCallBack() != null) {
                    LewanSDK.getInstance().getmRechargeCallBack().payFail(code, msg);
                }
            }
        });
    }

    @Override
    public void currentPayHold(final String code, String msg) {
        PayResultViewDialog dialog = PayResultViewDialog.newInstance(msg, getResources().getString(ResourceUtils.getStringResource(getActivity(), "recharge_return_to_game")), null);
        dialog.show(getFragmentManager(), "PayResultViewDialog");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LewanSDK.getInstance().getmRechargeCallBack() != null) {
                    // A pending payment reports payDealing, with no code or msg.
                    LewanSDK.getInstance().getmRechargeCallBack().payDealing();
                }
            }
        });
    }
}
