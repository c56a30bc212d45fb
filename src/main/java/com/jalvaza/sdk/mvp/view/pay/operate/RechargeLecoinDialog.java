/*
 * Lets the player pick or type a recharge amount, converts it into the cash amount to pay, and
 * hands it to the pay-channel selection dialog. initViews reads the preset amounts and the
 * conversion rate from the SDK's InitialInfo, fills the three preset buttons, shows the tips and
 * the stored balance, and then wires the edit box, the preset group and the recharge button. The
 * edit box and the preset group share currentAmountView and the checkedId field: typing clears the
 * preset, and emptying the box restores it. The recharge button reads the converted amount back
 * from currentAmountView's text, so that view is the single source for the amount sent onward.
 */
package com.jalvaza.sdk.mvp.view.pay.operate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.DecimalUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.math.BigDecimal;
import java.util.List;

public class RechargeLecoinDialog extends BaseDialogNewView{

    private RadioGroup amountGroup;
    private EditText amountEdit;
    private TextView currentAmountView;
    private String selectedAmount;
    /**
     * Id of the last preset the user checked, restored when the edit box is emptied; it stays 0
     * until the first check.
     */
    private int checkedId;
    /**
     * Order data passed in through newInstance; while it is null the recharge button only shows a
     * toast.
     */
    private UserPayBean payBean;

    /**
     * Divisor that turns a displayed coin amount into a cash amount; it stays 0 when no
     * InitialInfo is available.
     */
    private float rate;

    @Override
    public void loadData() {

    }

    /**
     * The bean travels in the arguments Bundle under "userPayBean", and initViews reads it back
     * under that same key.
     */
    public static RechargeLecoinDialog newInstance(UserPayBean userPayBean) {
        RechargeLecoinDialog dialog = new RechargeLecoinDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userPayBean", userPayBean);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void initViews(View view) {
        amountGroup = (RadioGroup) view.findViewById(ResourceUtils.getIdResource(activity, "rg_amount_lecoin_recharge"));
        amountEdit = (EditText) view.findViewById(ResourceUtils.getIdResource(activity, "edt_amount_lecoin_recharge"));
        TextView rechargeBtn = (TextView) view.findViewById(ResourceUtils.getIdResource(activity, "tv_recharge_lecoin_recharge"));
        TextView balanceView = (TextView) view.findViewById(ResourceUtils.getIdResource(activity, "tv_balance_lecoin_recharge"));
        currentAmountView = (TextView) view.findViewById(ResourceUtils.getIdResource(activity, "tv_current_amount_lecoin_recharge"));
        TextView tipsView = (TextView) view.findViewById(ResourceUtils.getIdResource(activity, "tv_recharge_tips_lecoin_recharge"));

        RadioButton rb_10_coin = (RadioButton) view.findViewById(ResourceUtils.getIdResource(activity, "rb_10_coin_lecoin_recharge"));
        RadioButton rb_50_coin = (RadioButton) view.findViewById(ResourceUtils.getIdResource(activity, "rb_50_coin_lecoin_recharge"));
        RadioButton rb_100_coin = (RadioButton) view.findViewById(ResourceUtils.getIdResource(activity, "rb_100_coin_lecoin_recharge"));

        // Fallback labels used when there is no InitialInfo or its amounts string is empty;
        // indexes 0 to 2 feed the three preset buttons.
        String[] strAmount = {"0","0","0"};

        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();

        if (initialInfo != null && !TextUtils.isEmpty(initialInfo.getLb_recharge_amounts())){
            // A configured string such as "10,50,100" yields {"10","50","100"}; the buttons below
            // read indexes 0, 1 and 2, so three comma-separated entries are expected.
            strAmount = initialInfo.getLb_recharge_amounts().split(",");
        }

        if (initialInfo != null){
            rate = initialInfo.getB_rate();
        }

        rb_10_coin.setText(activity.getString(ResourceUtils.getStringResource(activity, "lecoin_num"), strAmount[0]));
        rb_50_coin.setText(activity.getString(ResourceUtils.getStringResource(activity, "lecoin_num"), strAmount[1]));
        rb_100_coin.setText(activity.getString(ResourceUtils.getStringResource(activity, "lecoin_num"), strAmount[2]));

        // Runs after rate is read, because the tips text is built from rate.
        showBalanceAndTips(balanceView, tipsView);

        bindAmountWatcher();

        // Checks the middle preset, which fires the listener at once and fills currentAmountView
        // before the user touches anything.
        bindAmountGroup(strAmount);
        Bundle bundle = getArguments();
        if (bundle != null) {
            payBean = bundle.getParcelable("userPayBean");
        }
        // payBean is read before this click handler is attached, and the handler only reads the
        // field when it is clicked.
        bindRechargeButton(rechargeBtn);
    }

    private void showBalanceAndTips(TextView balanceView, TextView tipsView) {
        // The rate is formatted with pattern ##0.##, so a rate of 10 shows as "10" and 0.5 shows
        // as "0.5".
        String rechargeTips = activity.getString(ResourceUtils.getStringResource(activity, "lecoin_recharge_tips"), DecimalUtils.formatFloat(rate * 1, "##0.##"));

        tipsView.setText(rechargeTips);

        // Looks up the signed-in user by the uid saved in preferences; with no match the balance
        // view keeps its layout text.
        List<UserInfo> users = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity,"key_user_uid"));

        if (users == null || users.size() == 0){
            return;
        }

        String money = activity.getString(ResourceUtils.getResourceId(activity, "string", "lewan_coin_balance"), users.get(0).getAmount());

        // Passes the balance sentence, a colour resource and the ":" and "个" delimiters to
        // ClipboardUtil.highlightBetween, and shows the styled result.
        balanceView.setText(ClipboardUtil.highlightBetween(activity, money, ResourceUtils.getResourceId(activity, "color", "base_blue_bg"), ":", "个"));
    }

    /**
     * Typing a custom amount overrides the preset selection, and clearing the box brings the
     * preset back.
     */
    private void bindAmountWatcher() {
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    // RadioGroup.check returns early when the id is already checked, so clearing
                    // the box after a preset check does not loop back into the group listener.
                    amountGroup.check(checkedId);
                } else {
                    if (amountGroup.getCheckedRadioButtonId() != -1) {
                        // Clearing fires onCheckedChanged with -1, which the group listener
                        // ignores, so currentAmountView keeps the typed value set below.
                        amountGroup.clearCheck();
                    }
                    // Typed "30" with rate 10 gives 3.0, which is formatted into the lecoin_amount
                    // string.
                    double value = Double.parseDouble(s.toString())/rate;
                    currentAmountView
                            .setText(activity.getString(ResourceUtils.getResourceId(activity, "string", "lecoin_amount"), value));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void bindAmountGroup(final String[] strAmount) {
        amountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Skips the -1 event that clearCheck sends.
                if (checkedId != -1) {
                    RadioButton rb = (RadioButton) amountGroup.findViewById(checkedId);
                    if (rb.isChecked()) {
                        // The field is stored before the box is emptied, because emptying it makes
                        // the text watcher re-check this same id.
                        RechargeLecoinDialog.this.checkedId = checkedId;
                        amountEdit.setText("");
                    }
                    if (checkedId == ResourceUtils.getIdResource(activity, "rb_10_coin_lecoin_recharge")){
                        selectedAmount = strAmount[0];
                    } else if (checkedId == ResourceUtils.getIdResource(activity,"rb_50_coin_lecoin_recharge")){
                        selectedAmount = strAmount[1];
                    } else if (checkedId == ResourceUtils.getIdResource(activity, "rb_100_coin_lecoin_recharge")){
                        selectedAmount = strAmount[2];
                    }
                    // Converts the chosen preset into cash: "50" with rate 10 becomes 5.0, stored
                    // as the string "5.0".
                    float old = Float.parseFloat(selectedAmount);
                    selectedAmount = String.valueOf(old/rate);
                    currentAmountView.setText(activity.getString(ResourceUtils.getResourceId(activity, "string", "lecoin_amount"), selectedAmount));
                }
            }
        });
        // Preselects the middle preset as the default amount.
        amountGroup.check(ResourceUtils.getIdResource(activity, "rb_50_coin_lecoin_recharge"));
    }

    private void bindRechargeButton(TextView rechargeBtn) {
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payBean == null) {
                    ToastUtil.showToast(activity, activity.getResources().getString(ResourceUtils.getStringResource(activity,"lecoin_recharge_no_payInfo")));
                } else {
                    // 去掉金额文本末尾的单位字符
                    String amount = (currentAmountView.getText()+"").substring(0, (currentAmountView.getText() + "").length() - 1);
                    // Drops the last character of the shown amount, for example "5.0X" becomes
                    // "5.0", and passes it to DecimalUtils.calculate with these arguments; a
                    // result of 0 or less stops with a toast.
                    double cashAmount = (Double) DecimalUtils.calculate(0, 2, 1, new BigDecimal(amount));
                    if (cashAmount <= 0) {
                        ToastUtil.show_short(activity, ResourceUtils.getResourceId(activity, "string", "no_less_than_zero"));
                        return;
                    }
                    // Builds a new bean that keeps the order id and ext of the passed-in bean,
                    // with the computed cash amount as a string.
                    UserPayBean rechargeBean = new UserPayBean(payBean.getCp_orderid(), String.valueOf(cashAmount), payBean.getExt());

                    PayChannelSelectDialog.newInstance(2, rechargeBean).show(activity.getFragmentManager(), "PayChannelSelectDialog");
                }
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and initViews wires it before the base dialog
        // receives it.
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_recharge_lecoin"), null);
        initViews(view);
        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Uses fixed width and height taken from the dp_310 and dp_269 dimension resources.
        return createExactWidthParams("dp_310", "dp_269");
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        TitleBarLayout tbl_account_layout = (TitleBarLayout) findViewByName(view, "tbl_account_layout");
        tbl_account_layout.setIsLeftBackView(false);
        tbl_account_layout.setLeftImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        tbl_account_layout.setLeftImageIconSize(getDimenPx("dp_18"));
        tbl_account_layout.setTitleLayoutBackground(getColorRes("color_249dec"));
        tbl_account_layout.setTitle(getStringRes("lecoin_recharge_title"));
        tbl_account_layout.setTitleColor(getColorRes("white"));
        tbl_account_layout.setRightImage(0);
        tbl_account_layout.setBottomLineStyle(false, 0, 0);
        tbl_account_layout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through navigateToFragment with this dialog, while the
                // right-hand text closes every dialog on DialogStack.
                navigateToFragment(RechargeLecoinDialog.this);
            }
        });
        tbl_account_layout.setRightText(getStringRes("main_activity_sdk_close"), getColorRes("white"));
        tbl_account_layout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogStack.getInstance().dismissAll();
            }
        });
        return tbl_account_layout;
    }
}
