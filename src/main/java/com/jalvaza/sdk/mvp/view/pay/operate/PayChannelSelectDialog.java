/*
 * Shows a pay-channel picker with one checkable row per payment method, and on submit creates a
 * recharge order through CoinRechargePresenter. The rows depend on a channel type (0 H5, 1 account
 * search, 2 default) read from the arguments, and on hide flags in the SDK's InitialInfo. The
 * field selectedPayWay is shared state: row creation seeds it from the pre-checked entry, row taps
 * overwrite it, and submit reads it. Submit disables the button, and each presenter callback turns
 * it back on. Alipay orders are paid via PayTask off the UI thread, WeChat orders open
 * WeChatPayWebDialog, and final outcomes are shown in PayResultViewDialog.
 */
package com.jalvaza.sdk.mvp.view.pay.operate;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.PayWayInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.gift.CoinRechargePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayChannelSelectDialog extends BaseDialogNewView
        implements IPayCenterCallBackView {

    /**
     * String resource name shown as the only row when LewanSDK has no InitialInfo.
     */
    private static final String NO_RECHARGE = "recharge_no_pay_channel";//暂无充值渠道

    private TextView submitButton;
    private LinearLayout channelContainer;
    /**
     * When non-null, tapping a row reports the choice to this listener and closes the dialog
     * instead of waiting for submit.
     */
    private OnPayWaySelectedListener selectListener;
    /**
     * Set by createPayWayView for the pre-checked row and by row taps; stays null if neither
     * happens, and submit then falls back to index 0.
     */
    private PayWayInfo selectedPayWay;
    /**
     * Index of the row checked at start (0 WeChat, 1 Alipay, 2 Le-coin). It stays 0 unless
     * setChannelOptions is called with a listener before the views are built.
     */
    private int initPayWayShow;

    public interface OnPayWaySelectedListener {
        void onPayWaySelected(PayWayInfo payWayInfo);
    }

    /**
     * The channel type is stored under the key "initPayWayShow" and read back in initViews as
     * channelType, not as the default row. A null userPayBean makes the dialog open with submit
     * disabled.
     */
    public static PayChannelSelectDialog newInstance(int channelType, UserPayBean userPayBean) {
        PayChannelSelectDialog dialog = new PayChannelSelectDialog();
        Bundle args = new Bundle();
        args.putInt("initPayWayShow", channelType);
        args.putParcelable("userPayBean", userPayBean);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * 设置渠道参数
     */
    public void setChannelOptions(int initPayWayShow, @Nullable OnPayWaySelectedListener selectListener) {
        // A null listener leaves both fields untouched, so initPayWayShow is only set together with
        // a listener.
        if (null != selectListener) {
            this.initPayWayShow = initPayWayShow;
            this.selectListener = selectListener;
        }
    }

    private void initViews(View view) {
        setupTitleBar(view, getStringRes("lewan_recharge_channel_top_title"), this);
        channelContainer = (LinearLayout) view.findViewById(
                ResourceUtils.getIdResource(activity, "id", "ll_payChannelItemContainer"));
        TextView showAmount = (TextView) view.findViewById(
                ResourceUtils.getIdResource(activity, "id", "tv_payChannelShowAmount"));
        submitButton = (TextView) view.findViewById(
                ResourceUtils.getIdResource(activity, "id", "tv_payChannelRechargeSubmit"));

        Bundle args = getArguments();
        int channelType = 0;
        UserPayBean userPayBean = null;
        // Missing arguments fall back to channelType 0 and no pay bean.
        if (null != args) {
            channelType = args.getInt("initPayWayShow");
            userPayBean = args.getParcelable("userPayBean");
        }

        // With a pay bean, the amount is shown and submit is wired to that bean; without one, the
        // button shows a no-pay-info text and stays disabled, since no click listener is set.
        if (null != userPayBean) {
            setAmountText(showAmount, userPayBean.getAmount());
            submitButton.setVisibility(View.VISIBLE);
            bindSubmitClick(userPayBean);
        } else {
            submitButton.setText(activity.getResources().
                    getString(ResourceUtils.getStringResource(activity,"lecoin_recharge_no_payInfo")));
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(ResourceUtils.getIdResource(activity, "drawable",
                    "blue_button_shape_unclick"));
        }
        // Passes the field initPayWayShow (default row) and the argument-derived channelType, so
        // the two values come from different places.
        addPayWayItems(channelContainer, initPayWayShow, channelType);
    }

    /**
     * @param channelContainer    渠道容器
     * @param initPayWayShow      默认选中的渠道
     *                            weChat 微信:0
     *                            aliPay 支付宝:1
     *                            lbPay  乐币支付:2
     * @param channelType         渠道类型
     *                            H5:0
     *                            账号查询:1
     *                            默认:2
     */
    public void addPayWayItems(LinearLayout channelContainer, int initPayWayShow, int channelType) {
        // Without InitialInfo no rows are built, only a text view, so selectedPayWay stays null.
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if (null == initialInfo) {
            TextView rechargeTips = new TextView(activity);
            rechargeTips.setTextSize(16);
            rechargeTips.setText(ResourceUtils.getStringResource(activity, NO_RECHARGE));
            channelContainer.addView(rechargeTips);
        } else {
            List<PayWayInfo> payWays = new ArrayList<>();
            // A channelType outside 0 to 2 matches no case, leaving the list empty and the
            // container without rows.
            switch (channelType) {
                case 0:
                    payWays = buildH5PayWays(initialInfo, payWays, initPayWayShow);
                    break;
                case 1:
                    payWays = buildSearchAccountPayWays(initialInfo, payWays, initPayWayShow);
                    break;
                case 2:
                    payWays = buildDefaultPayWays(payWays, initPayWayShow);
                    break;
            }
            int size = payWays.size();
            for (int i = 0; i < size; i++) {
                View channelView = createPayWayView(payWays.get(i));
                channelContainer.addView(channelView);
                channelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox is looked up inside the tapped row, so it is the one
                        // compared by identity in the clearing loop below.
                        CheckBox currentSelect = (CheckBox) v.findViewById(
                                ResourceUtils.getIdResource(activity, "cb_selectState"));
                        // The tag is the PayWayInfo attached in createPayWayView.
                        PayWayInfo payWayInfo = (PayWayInfo) v.getTag();
                        if (null != payWayInfo) {
                            currentSelect.setChecked(true);
                            selectedPayWay = payWayInfo;
                            // After the listener fires and the dismissal is requested, the loop
                            // below still runs and unchecks the other rows.
                            if (null != selectListener) {
                                selectListener.onPayWaySelected(payWayInfo);
                                DialogStack.getInstance().dismissFragment(PayChannelSelectDialog.this);
                            }
                        }

                        // Unchecks every row except the tapped one, so at most one checkbox stays
                        // checked. For example, tapping row 1 of 3 leaves only row 1 checked.
                        int channelCount = channelContainer.getChildCount();
                        for (int j = 0; j < channelCount; j++) {
                            CheckBox checkBox = (CheckBox) channelContainer.getChildAt(j)
                                    .findViewById(ResourceUtils.getIdResource(activity, "cb_selectState"));
                            if (currentSelect != checkBox) {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Always yields WeChat and Alipay and ignores InitialInfo, so no Le-coin row appears. The
     * first obtain argument is the row's ownIndex, read by submit. The last argument marks the row
     * matching initPayWayShow; for example, 1 checks only Alipay.
     */
    private List<PayWayInfo> buildDefaultPayWays(List<PayWayInfo> payWays, int initPayWayShow) {
        payWays.add(PayWayInfo.obtain(0, "微信",
                ResourceUtils.getDrawableResource(activity,
                        "jalvaza_lewan_sdk_recharge_weixin"), 2,
                0 == initPayWayShow));
        payWays.add(PayWayInfo.obtain(1, "支付宝",
                ResourceUtils.getDrawableResource(activity,
                        "jalvaza_lewan_sdk_recharge_zhifubao"), 1,
                1 == initPayWayShow));
        return payWays;
    }

    /**
     * Each row is left out only when its search-account hide flag equals exactly 1; any other
     * value keeps it. Row order is WeChat, Alipay, Le-coin.
     */
    private List<PayWayInfo> buildSearchAccountPayWays(InitialInfo initialInfo,
                                                       List<PayWayInfo> payWays, int initPayWayShow) {
        if (initialInfo.getHide_search_account_wechat() != 1) {
            payWays.add(PayWayInfo.obtain(0, "微信",
                    ResourceUtils.getDrawableResource(activity,
                            "jalvaza_lewan_sdk_recharge_weixin"), 2,
                    0 == initPayWayShow));
        }
        if (initialInfo.getHide_search_account_alipay() != 1) {
            payWays.add(PayWayInfo.obtain(1, "支付宝",
                    ResourceUtils.getDrawableResource(activity,
                            "jalvaza_lewan_sdk_recharge_zhifubao"), 1,
                    1 == initPayWayShow));
        }
        if (initialInfo.getHide_search_account_lbpay() != 1) {
            payWays.add(PayWayInfo.obtain(2, "乐币",
                    ResourceUtils.getDrawableResource(activity,
                            "jalvaza_lewan_sdk_recharge_lebi"), 3,
                    2 == initPayWayShow));
        }
        return payWays;
    }

    /**
     * Uses the H5 set of hide flags, where the Alipay flag is getHide_alipay rather than an
     * H5-specific one. As with account search, only a value of 1 hides a row.
     */
    private List<PayWayInfo> buildH5PayWays(InitialInfo initialInfo, List<PayWayInfo> payWays, int initPayWayShow) {
        if (initialInfo.getHide_h5_wxpay() != 1) {
            payWays.add(PayWayInfo.obtain(0, "微信",
                    ResourceUtils.getDrawableResource(activity,
                            "jalvaza_lewan_sdk_recharge_weixin"), 2,
                    0 == initPayWayShow));
        }
        if (initialInfo.getHide_alipay() != 1) {
            payWays.add(PayWayInfo.obtain(1, "支付宝",
                    ResourceUtils.getDrawableResource(activity,
                            "jalvaza_lewan_sdk_recharge_zhifubao"), 1,
                    1 == initPayWayShow));
        }
        if (initialInfo.getHide_lbpay() != 1) {
            payWays.add(PayWayInfo.obtain(2, "乐币",
                    ResourceUtils.getDrawableResource(activity,
                            "jalvaza_lewan_sdk_recharge_lebi"), 3,
                    2 == initPayWayShow));
        }
        return payWays;
    }

    /**
     * Inflated without a parent; the row is attached afterwards by addPayWayItems.
     */
    private View createPayWayView(PayWayInfo payWayInfo) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutResource(activity, "jalvaza_lewan_sdk_item_pay_channel_name_layout"), null);
        view.setTag(payWayInfo);

        ImageView channelIcon = (ImageView) view.findViewById(
                ResourceUtils.getIdResource(activity, "iv_channelIcon"));
        TextView channelName = (TextView) view.findViewById(
                ResourceUtils.getIdResource(activity, "tv_payChannelName"));
        CheckBox isSelect = (CheckBox) view.findViewById(
                ResourceUtils.getIdResource(activity, "cb_selectState"));

        channelIcon.setImageResource(payWayInfo.iconId);
        channelName.setText(payWayInfo.name);
        // Initial check state comes from PayWayInfo.select, which is true only for the entry
        // matching initPayWayShow; that entry is also the selection submit reads.
        isSelect.setChecked(payWayInfo.select);
        if (payWayInfo.select) {
            selectedPayWay = payWayInfo;
        }
        return view;
    }

    /**
     * The button is disabled before the order call so a second tap cannot start another order. It
     * is re-enabled by createOrderAlipaySuccess, createOrderWeChatSuccess or simpleMethod, or
     * right away in the default branch.
     */
    private void bindSubmitClick(final UserPayBean userPayBean) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(ResourceUtils.getIdResource(activity,
                        "drawable", "blue_button_shape_unclick"));

                // With no row tapped, payType is the row shown checked at start, or 0 (the
                // WeChat row's index) when no row was checked.
                int payType = 0;
                if (null != selectedPayWay) {
                    payType = selectedPayWay.ownIndex;
                }
                // Only indexes 0 and 1 start an order; any other value gets no presenter callback,
                // so the button is turned back on at once.
                switch (payType) {
                    // Cases 0 and 1 make the same call and differ only in the payType passed,
                    // which the presenter uses to pick the channel.
                    case 0:
                        ((CoinRechargePresenter)presenter).createOrder(payType, userPayBean.getCp_orderid(),
                                userPayBean.getExt(), PreferenceUtils.getString(activity,"key_notifi_url"),
                                userPayBean.getAmount(),"1" );
                        break;
                    case 1:
                        ((CoinRechargePresenter)presenter).createOrder(payType, userPayBean.getCp_orderid(),
                                userPayBean.getExt(), PreferenceUtils.getString(activity,"key_notifi_url"),
                                userPayBean.getAmount(),"1" );
                        break;
                    default:
                        submitButton.setEnabled(true);
                        submitButton.setBackgroundResource(ResourceUtils.getIdResource(activity,
                                "drawable", "blue_button_shape"));
                        break;
                }
            }
        });
    }

    /**
     * Formats the recharge_num string with the amount, then colors and enlarges the characters
     * from index 5 up to, but not including, the last one. For example, a 12-character result
     * styles indexes 5 to 10.
     */
    private void setAmountText(TextView showAmount, String amount) {
        String first = activity.getString(ResourceUtils.getIdResource(activity, "string", "recharge_num"),
                amount);
        SpannableStringBuilder spannable = ClipboardUtil.createSpannable(first, null,5, first.length()-1,
                0, getColorRes("color_249dec"),
                getDimenPx("dp_20"), 0, false, false);
        showAmount.setTextColor(getColorRes("color_aaaaaa"));
        showAmount.setText(spannable);
    }


    /**
     * The view is inflated and bound before returning, so initViews runs on each content creation
     * and rebuilds every row.
     */
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.
                getIdResource(activity, "layout", "jalvaza_lewan_sdk_dialog_pay_channel"), null);
        initViews(view);
        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return createRechargePresenter();
    }

    /**
     * createPresenter delegates here. Other methods cast presenter to CoinRechargePresenter, so
     * the value returned must be one.
     */
    protected CoinRechargePresenter createRechargePresenter() {
        return new CoinRechargePresenter(activity,this);
    }

    /**
     * Fixed width of dp_310 with height wrapping the row list.
     */
    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).
                setmExactWidth(getDimenPx("dp_310")).setmExactHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns null because the title is set up through setupTitleBar in initViews.
     */
    @Override
    protected TitleBarLayout initTitleBar(View view) {
        return null;
    }

    @Override
    public void loadData() {

    }

    /**
     * Re-enables submit on the UI thread first, then hands the Alipay payment to
     * LewanSDK.executeRunnable, because payV2 blocks until the Alipay flow ends.
     */
    @Override
    public void createOrderAlipaySuccess(final AliPayOrderInfo aliPayOrderInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(ResourceUtils.getIdResource(activity,
                        "drawable", "blue_button_shape"));
            }
        });
        try {
            final String orderInfo = aliPayOrderInfo.getOrder_info();
            final String orderId = aliPayOrderInfo.getOrderid();
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    // The result map gets the order id added, and it is passed as message what=1
                    // by calling handleMessage directly. The handler code therefore runs on the
                    // thread executing this runnable, not the handler's looper.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 1;
                    result.put("lewan_alipay_orderId", orderId);
                    msg.obj = result;
                    ((CoinRechargePresenter)presenter).getHandler().handleMessage(msg);
                }
            };
            LewanSDK.getInstance().executeRunnable(payRunnable);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(activity, ResourceUtils.getIdResource(activity, "string", "remote_call_failed"));

        }
    }

    @Override
    public void createOrderWeChatSuccess(final WeChatOrderInfo weChatOrderInfo) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(ResourceUtils.getIdResource(activity,
                        "drawable", "blue_button_shape"));
            }
        });

        // Payment continues in a web dialog loaded with the server's pay URL; this dialog stays
        // open underneath.
        WeChatPayWebDialog webPayDialog = WeChatPayWebDialog.newInstance(weChatOrderInfo.getPay_url());
        webPayDialog.show(activity.getFragmentManager(),"WeChatPayWebDialog");
    }

    /**
     * Both arguments are ignored; the only effect is restoring the submit button after a non-order
     * presenter result.
     */
    @Override
    public void simpleMethod(int whichMethod, Object msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(ResourceUtils.getIdResource(activity,
                        "drawable", "blue_button_shape"));
            }
        });
    }

    /**
     * On success the presenter is handed the message; no result dialog is opened from here.
     */
    @Override
    public void currentPaySuccess(String code, String message) {
        ((CoinRechargePresenter)presenter).refreshUserBalance(message);
    }

    /**
     * Failure and hold show the same result dialog, with the message and the "return to game"
     * action.
     */
    @Override
    public void currentPayFail(String code, String message) {
        PayResultViewDialog resultViewDialog = PayResultViewDialog.newInstance(message,
                activity.getResources().getString(ResourceUtils.getStringResource(activity,
                        "recharge_return_to_game")), null);
        resultViewDialog.show(activity.getFragmentManager(),"PayResultViewDialog");
    }

    @Override
    public void currentPayHold(String code, String message) {
        PayResultViewDialog resultViewDialog = PayResultViewDialog.newInstance(message,
                activity.getResources().getString(ResourceUtils.getStringResource(activity,
                        "recharge_return_to_game")), null);
        resultViewDialog.show(activity.getFragmentManager(),"PayResultViewDialog");
    }

    /**
     * The result dialog's recharge_lecoin_return button only closes itself, and this picker is
     * dismissed right away, so the user goes back to whatever sits below.
     */
    @Override
    public void rechargeSuccessClosePayDialog(String message) {
        PayResultViewDialog resultViewDialog = PayResultViewDialog.newInstance(message,
                activity.getResources().getString(ResourceUtils.getStringResource(activity,
                        "recharge_lecoin_return")), null);
        resultViewDialog.show(activity.getFragmentManager(),"PayResultViewDialog");
        DialogStack.getInstance().dismissFragment(PayChannelSelectDialog.this);
    }
}
