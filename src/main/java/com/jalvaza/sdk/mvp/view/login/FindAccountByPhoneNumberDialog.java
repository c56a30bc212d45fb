/*
 * Lets the user look up an account by phone number. Tapping submit with an empty field shows a
 * tip; otherwise the number is sent as the mobile parameter through the presenter. A successful
 * result opens FindAccountSuccessDialog on top while this dialog stays open, and an error is shown
 * as a toast. Views are wired in setupViews, which createContentView runs right after inflating
 * the layout.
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
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class FindAccountByPhoneNumberDialog extends BaseDialogNewView<BasePresenter> {

    public static FindAccountByPhoneNumberDialog newInstance() {
        return new FindAccountByPhoneNumberDialog();
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(activity, this);
    }

    private void setupViews(View view) {
        // Registers this dialog on the shared DialogStack each time the view is built. The success
        // dialog later dismisses dialogs through the same stack.
        DialogStack.getInstance().push(this);
        setupTitleBar(view, getStringRes("forget_account"), this);
        final EditText phoneInput = view.findViewById(ResourceUtils.getResourceId(activity, "et_find_accountNumberEdit"));
        TextView submitView = view.findViewById(ResourceUtils.getResourceId(activity, "tv_find_accountNumberSubmit"));

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneInput.getText().toString();

                // Only emptiness is checked, so the number goes to the server as typed, including
                // any spaces.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResourceUtils.getResourceId(activity, "string", "input_phone_empty_tip"));
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", phoneNumber);
                    Observable<BaseModel<FindAccountResult>> observable = presenter.getApiService(activity).findAccountByMobile(params);
                    // BaseObserver receives this dialog. onSuccess gets the payload as an Object,
                    // so it is cast to FindAccountResult before being handed to the success
                    // dialog.
                    presenter.addDisposable(observable, new BaseObserver(FindAccountByPhoneNumberDialog.this) {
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
                            // Errors only show a toast, and the field keeps its text so the user
                            // can correct it and resubmit.
                            ToastUtil.showToast(activity, error);
                        }
                    });
                }
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity,"layout",
                "jalvaza_lewan_sdk_dialog_find_account_phone_number"), null);

        setupViews(view);

        return view;
    }

    @Override
    protected TitleBarLayout initTitleBar(View mRootView) {
        return null;
    }


    @Override
    protected BaseDialogParams createDialogParams() {
        // Fixed size from the dp_310 and dp_223 dimension resources. Touching outside does not
        // cancel it.
        return createExactWidthParams("dp_310", "dp_223")
                .setmCanceledOnTouchOutside(false);
    }


    @Override
    public void loadData() {

    }
}
