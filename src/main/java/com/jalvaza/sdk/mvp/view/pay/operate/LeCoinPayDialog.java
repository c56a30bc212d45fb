/*
 * Shows a password-confirmed payment from the account's coin balance for one order, which arrives
 * as a UserPayBean in the fragment arguments. createContentView inflates the layout, and initViews
 * fills in the cached balance, the rate tips and the order amount. initViews then wires the pay
 * button, which sends the amount, the order ids, the extension data and the password to
 * PayCenterPresenter. The presenter answers through the IPayCenterCallBackView methods: success
 * re-enables the button and asks the presenter to refresh the balance, while failure and pending
 * show a PayResultViewDialog and remove this dialog from DialogStack. The optional
 * RechargeCallback hears of success, failure, pending and cancel.
 */
package com.jalvaza.sdk.mvp.view.pay.operate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.gift.PayCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.DecimalUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.List;

/**
 * 乐币支付
 */
public class LeCoinPayDialog extends BaseDialogNewView<PayCenterPresenter> implements IPayCenterCallBackView {

    /**
     * Optional; every use is null-checked.
     */
    private RechargeCallback rechargeCallback;
    /**
     * Order read from the arguments in initViews; it stays null when the arguments lack it, and
     * the pay button then answers with a toast instead of paying.
     */
    private UserPayBean payBean;
    /**
     * Assigned in initViews before bindPayButton runs; the result callbacks disable and re-enable
     * it, so they rely on the content view having been created.
     */
    private TextView payButton;

    @Override
    protected PayCenterPresenter createPresenter() {
        return new PayCenterPresenter(activity, this);
    }

    /**
     * The bean travels in the arguments bundle under the same key that initViews reads it back
     * with, so it survives the fragment being recreated.
     */
    public static LeCoinPayDialog newInstance(UserPayBean leCoinPayUserBean) {
        LeCoinPayDialog dialog = new LeCoinPayDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("leCoinPayUserBean", leCoinPayUserBean);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setRechargeCallback(RechargeCallback rechargeCallback) {
        this.rechargeCallback = rechargeCallback;
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return createExactWidthParams("dp_310", "dp_269");
    }


    @Override
    protected TitleBarLayout initTitleBar(View parentView) {
        // The base hook gets no title bar; initViews calls setupTitleBar itself so that it can
        // attach a cancel listener to the left button.
        return null;
    }

    @Override
    public void loadData() {
    }

    private void bindPayButton(final UserPayBean leCoinPayUserBean, final EditText edtPassword) {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty password first, then a missing order, and only
                // when both pass is the payment request sent.
                String password = edtPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(activity, "\u8bf7\u8f93\u5165\u8d26\u6237\u5bc6\u7801!");
                } else if (leCoinPayUserBean == null) {
                    ToastUtil.showToast(activity, "\u83b7\u53d6\u4e50\u5e01\u652f\u4ed8\u4fe1\u606f\u5931\u8d25\u4e86!");
                } else {
                    // Disabling the button before the request stops a second tap from sending a
                    // duplicate payment; currentPaySuccess and currentPayFail switch it back on.
                    payButton.setEnabled(false);
                    payButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable",
                            "blue_button_shape_unclick"));
                    presenter.payWithLecoin(leCoinPayUserBean.getAmount(), leCoinPayUserBean.getPre_orderid(), password, leCoinPayUserBean.getCp_orderid(), leCoinPayUserBean.getExt());
                }
            }
        });
    }

    private void showRechargeTips(TextView tvTips) {
        if (LewanSDK.getInstance().getmInitialInfo() != null) {
            // Multiplying by 1.0F turns the rate into a float before it is formatted with the
            // ##0.## pattern and inserted into the tips string; without init info the tips keep
            // the layout's text.
            String string = activity.getString(ResourceUtils.getStringResource(activity, "lecoin_recharge_tips_2"), DecimalUtils.formatFloat(1.0F * LewanSDK.getInstance().getmInitialInfo().getB_rate(), "##0.##"));
            tvTips.setText(string);
        }
    }

    private void showBalance(TextView tvBalance) {
        //展示乐币余额
        List<UserInfo> usersInfo = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid"));
        if (usersInfo != null && usersInfo.size() > 0) {
            UserInfo userInfo = usersInfo.get(usersInfo.size() - 1);
            String lecoin = activity.getString(ResourceUtils.getResourceId(activity, "string",
                    "lewan_coin_balance"), userInfo.getAmount());
            tvBalance.setText(lecoin);
        }
    }


    @Override
    public void rechargeSuccessClosePayDialog(String message) {
        // Shows the message with a return-to-game label, then removes this dialog while allowing
        // state loss; nothing in this class calls it.
        PayResultViewDialog.
                newInstance(message, getStringRes("recharge_return_to_game"), null).show(activity.getFragmentManager(), "PayResultViewDialog");
        DialogStack.getInstance().dismissFragmentAllowingStateLoss(this);
    }

    @Override
    public void createOrderAlipaySuccess(AliPayOrderInfo aliPayOrderInfo) {

    }

    @Override
    public void createOrderWeChatSuccess(WeChatOrderInfo weChatOrderInfo) {

    }

    @Override
    public void currentPaySuccess(String code, final String message) {
        // The callback and button work is posted to the UI thread, so this method may be invoked
        // from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rechargeCallback != null) {
                    rechargeCallback.paySuccess();
                }
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable",
                        "blue_button_shape"));
            }
        });
        // Unlike the fail and hold paths, success leaves the dialog open and hands the message to
        // the presenter's balance refresh.
        presenter.refreshUserBalance(message);
    }

    @Override
    public void currentPayFail(final String errorCode, final String errorString) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rechargeCallback != null) {
                    rechargeCallback.payFail(errorCode, errorString);
                }
                payButton.setEnabled(true);
                payButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable",
                        "blue_button_shape"));
            }
        });
        // After the UI work is queued, the result dialog is shown and this dialog is removed from
        // the stack.
        PayResultViewDialog.newInstance(errorString, getStringRes("recharge_return_to_game"), null).show(activity.getFragmentManager(), "PayResultViewDialog");
        DialogStack.getInstance().dismissFragmentAllowingStateLoss(this);

    }

    @Override
    public void currentPayHold(String code, final String message) {
        // The pay button is not re-enabled on this path, because the dialog is dismissed right
        // after.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rechargeCallback != null) {
                    rechargeCallback.payDealing();
                }
            }
        });
        PayResultViewDialog.newInstance(message, getStringRes("recharge_return_to_game"), null).show(activity.getFragmentManager(), "PayResultViewDialog");
        DialogStack.getInstance().dismissFragmentAllowingStateLoss(this);
    }

    private void initViews(View parentView) {
        TitleBarLayout titleBarLayout = setupTitleBar(parentView,
                getStringRes("lewan_recharge_center"), this);
        // Cancel notifies the callback first and only then dismisses the dialog, without allowing
        // state loss.
        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rechargeCallback != null) {
                    rechargeCallback.payCancel();
                }
                DialogStack.getInstance().dismissFragment(LeCoinPayDialog.this);
            }
        });
        final EditText edtPassword = (EditText) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "edt_account_psw_lewan_pay"));
        payButton = (TextView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "tv_go_recharge_lewan_pay"));
        TextView tvBalance = (TextView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "tv_balance_lewan_pay"));
        TextView tvOrderAmount = (TextView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "tv_order_amount_lewan_pay"));

        TextView tvTips = (TextView) parentView.findViewById(ResourceUtils.getResourceId(activity, "id",
                "tv_tips_lewan_pay"));
        showBalance(tvBalance);
        showRechargeTips(tvTips);
        //获取乐币支付信息
        Bundle arguments = getArguments();
        if (arguments != null) {
            payBean = arguments.getParcelable("leCoinPayUserBean");
        }
        if (payBean != null) {
            String amount = activity.getString(ResourceUtils.getResourceId(activity,
                    "string", "recharge_num"),
                    payBean.getAmount());
            tvOrderAmount.setText(ClipboardUtil.highlightText(activity, amount, ResourceUtils.getResourceId(activity, "color", "color_249dec"), ":", "\u5143"));
        }
        // The button is bound even when payBean is null; a tap then shows an error toast instead
        // of paying.
        bindPayButton(payBean, edtPassword);
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(ResourceUtils.getResourceId(activity, "layout",
                "jalvaza_lewan_sdk_dialog_lewan_pay"), null);
        // initViews needs the inflated tree to find its views, so it runs before the view is
        // returned.
        initViews(parentView);
        return parentView;
    }
}
