/*
 * Lets the user look up an account from the details of a past recharge: payment channel, time,
 * order number and amount. The channel and time are chosen through picker dialogs whose callbacks
 * write into the text views and into payChannelIndex. Submit reads those views back, checks them
 * in order, sends the request and opens FindAccountSuccessDialog on success. A link opens a web
 * page about the form.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.account.FindAccountResult;
import com.jalvaza.sdk.mvp.model.pay.PayWayInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.mvp.view.pay.operate.PayChannelSelectDialog;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.timepicker.DatePickerDialog;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FindAccountByRechargeRecordDialog extends BaseDialogNewView<BasePresenter> {

    private TextView rechargeTypeView;
    private TextView dateTimeView;
    private EditText orderNumberEdit;
    private EditText amountEdit;

    /**
     * Index of the chosen channel, -1 until the picker returns one. It is handed to the picker and
     * chooses the pay_type code on submit.
     */
    private int payChannelIndex = -1;

    public static FindAccountByRechargeRecordDialog newInstance() {
        return new FindAccountByRechargeRecordDialog();
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(activity, this);
    }

    private void setupViews(View view) {
        setupTitleBar(view, getStringRes("forget_account"), this);
        TextView submitView = view.findViewById(ResourceUtils.getResourceId(activity, "tv_find_accountRechargeSubmit"));
        TextView howView = view.findViewById(ResourceUtils.getResourceId(activity, "tv_find_accountRechargeHow"));
        rechargeTypeView = view.findViewById(ResourceUtils.getResourceId(activity, "tv_find_accountRechargeType"));
        orderNumberEdit = view.findViewById(ResourceUtils.getResourceId(activity, "et_find_accountRechargeOrderNumber"));
        amountEdit = view.findViewById(ResourceUtils.getResourceId(activity, "et_find_accountRechargeAmount"));
        dateTimeView = view.findViewById(ResourceUtils.getResourceId(activity, "tv_find_accountRechargeDateTime"));

        // The field lookups above must come first, because each setup method uses those fields.
        setupChannelPicker();
        setupDatePicker();
        setupHowLink(howView);
        setupSubmit(submitView);
    }

    private void setupHowLink(final TextView howView) {
        howView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web dialog takes its title from the link's own text, so the two always
                // match.
                WebDialog.newInstance(howView.getText().toString(), "https://user.gamesdk.example/nativeapp/page/rechargerecord",
                        WebDialogLayoutEnums.LAYOUT_NAME_DEFAULT.getLayoutName())
                        .show(activity.getFragmentManager(), "WebDialog");
            }
        });
    }

    private void setupSubmit(TextView submitView) {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rechargeType = rechargeTypeView.getText().toString();
                String dateTime = dateTimeView.getText().toString();
                String orderNumber = orderNumberEdit.getText().toString();
                String amount = amountEdit.getText().toString();

                // Checks stop at the first missing field, in the order channel, time, order
                // number, amount, and each shows its own tip. Both picker views count as unset
                // while their text equals the recharge_type_select string.
                if (getStringRes("recharge_type_select").equals(rechargeType)) {
                    ToastUtil.showToast(activity, getStringRes("recharge_type_name_tips"));
                } else if (getStringRes("recharge_type_select").equals(dateTime)) {
                    ToastUtil.showToast(activity, getStringRes("find_account_select_time_tips"));
                } else if (TextUtils.isEmpty(orderNumber)) {
                    ToastUtil.showToast(activity, getStringRes("recharge_order_number_tips"));
                } else if (TextUtils.isEmpty(amount)) {
                    ToastUtil.showToast(activity, getStringRes("find_account_recharge_amount_tips"));
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    String payTypeValue = "";
                    // Maps the picker index to the server's pay_type code. An index outside 0 to 2
                    // leaves payTypeValue at its initial value.
                    switch (payChannelIndex) {
                        case 0:
                            payTypeValue = "39";
                            break;
                        case 1:
                            payTypeValue = "11";
                            break;
                        case 2:
                            payTypeValue = "36";
                            break;
                    }
                    params.put("pay_type", payTypeValue);
                    // The time is sent exactly as the picker returned it into the view.
                    params.put("recharge_time", dateTime);
                    params.put("order_id", orderNumber);
                    params.put("amount", amount);
                    Observable<BaseModel<FindAccountResult>> observable = presenter.getApiService(activity).findAccountByRechargeRecord(params);
                    // On success the result is cast and shown in FindAccountSuccessDialog above
                    // this one. On error only a toast appears, and the form keeps its values.
                    presenter.addDisposable(observable, new BaseObserver(FindAccountByRechargeRecordDialog.this) {
                        @Override
                        public void onSuccess(Object o) {
                            showSuccess((FindAccountResult) o);
                        }

                        public void showSuccess(FindAccountResult findAccountResult) {
                            FindAccountSuccessDialog.newInstance(findAccountResult)
                                    .show(activity.getFragmentManager(), "FindAccountSuccessDialog");
                        }

                        @Override
                        public void onError(String error) {
                            ToastUtil.showToast(activity, error);
                        }
                    });
                }
            }
        });
    }

    private void setupDatePicker() {
        dateTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's range runs from a fixed earliest time to now. Now is formatted as
                // yyyy-MM-dd HH:mm in the China locale on each tap.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        "2018-01-01 00:00",
                        new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm",
                                Locale.CHINA)
                                .format(new Date()));
                datePickerDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String dateTime) {
                        dateTimeView.setText(dateTime);
                        // Recolors the view once it holds a picked time instead of the
                        // placeholder.
                        dateTimeView.setTextColor(getColorRes("color_2e2e2e"));
                    }
                });
                datePickerDialog.show(activity.getFragmentManager(), "DatePickerDialog");
            }
        });
    }

    private void setupChannelPicker() {
        rechargeTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each tap and given the current index along with the
                // listener.
                PayChannelSelectDialog payChannelSelectDialog = PayChannelSelectDialog.newInstance(1, null);
                payChannelSelectDialog.setChannelOptions(payChannelIndex, new PayChannelSelectDialog.OnPayWaySelectedListener() {
                    @Override
                    public void onPayWaySelected(PayWayInfo payWay) {
                        // A null choice leaves both the label and payChannelIndex unchanged and
                        // shows a toast.
                        if (null != payWay) {
                            rechargeTypeView.setText(payWay.name);
                            // ownIndex is what the submit switch turns into a pay_type code.
                            payChannelIndex = payWay.ownIndex;
                            rechargeTypeView.setTextColor(getColorRes("color_2e2e2e"));
                        } else {
                            ToastUtil.showToast(activity, "选取支付方式失败");
                        }
                    }
                });
                payChannelSelectDialog.show(activity.getFragmentManager(), "PayChannelSelectDialogContainer");
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity,"layout",
                "jalvaza_lewan_sdk_dialog_find_account_recharge_info"), null);

        setupViews(view);

        return view;
    }

    @Override
    protected TitleBarLayout initTitleBar(View mRootView) {
        return null;
    }


    @Override
    protected BaseDialogParams createDialogParams() {
        // Fixed size from the dp_310 and dp_325 dimension resources. Touching outside does not
        // cancel it, so a half-filled form is not dropped.
        return createExactWidthParams("dp_310", "dp_325")
                .setmCanceledOnTouchOutside(false);
    }


    @Override
    public void loadData() {

    }
}
