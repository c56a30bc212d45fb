/*
 * Shows the account found by a lookup and leads back to login. newInstance puts the
 * FindAccountResult into the arguments as a Parcelable, and setupViews reads it to fill the
 * account name and last visit time. The back button reads it again, posts it on RxBus, then
 * dismisses this dialog and calls dismissOthers on DialogStack with LoginNewDialog.class.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.bus.RxBus;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.dialog.LoginNewDialog;
import com.jalvaza.sdk.mvp.model.account.FindAccountResult;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class FindAccountSuccessDialog extends BaseDialogNewView {
    public static FindAccountSuccessDialog newInstance(FindAccountResult findAccountResult) {
        FindAccountSuccessDialog findAccountSuccessDialog = new FindAccountSuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("findAccountResult", findAccountResult);
        findAccountSuccessDialog.setArguments(bundle);
        return findAccountSuccessDialog;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Uses the no-argument presenter; this dialog sends no request.
        return new BasePresenter();
    }

    private void setupViews(View view) {
        setupTitleBar(view, getStringRes("forget_account"), this);
        // With no arguments or no result, the labels keep their layout text and the back button
        // still dismisses.
        final Bundle arguments = getArguments();

        if (null != arguments) {
            FindAccountResult findAccountResult = arguments.getParcelable("findAccountResult");
            if (null != findAccountResult) {
                TextView accountNameView = (TextView) findViewByName(view, "find_successAccountName");
                TextView lastLoginTimeView = (TextView) findViewByName(view, "find_successLastLoginTime");
                accountNameView.setText(findAccountResult.getUid());
                lastLoginTimeView.setText(findAccountResult.getLast_visit());
            }
        }

        View backToLoginView = findViewByName(view, "find_successBackToLogin");
        backToLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != arguments) {
                    FindAccountResult findAccountResult = arguments.getParcelable("findAccountResult");
                    if (null != findAccountResult) {
                        // Only a non-null result is posted, and posting happens before both
                        // dismiss calls.
                        RxBus.getInstance().post(findAccountResult);
                    }
                }

                // Closes this dialog first, then calls dismissOthers on the stack with
                // LoginNewDialog.class.
                DialogStack.getInstance().dismissFragment(FindAccountSuccessDialog.this);
                DialogStack.getInstance().dismissOthers(LoginNewDialog.class);
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View accountSuccessRoot = inflater.inflate(ResourceUtils.getResourceId(activity,"layout",
                "jalvaza_lewan_sdk_dialog_find_account_success"), null);

        setupViews(accountSuccessRoot);

        return accountSuccessRoot;
    }

    @Override
    protected TitleBarLayout initTitleBar(View mRootView) {
        return null;
    }


    @Override
    protected BaseDialogParams createDialogParams() {
        // Fixed size from the dp_310 and dp_269 dimension resources. Unlike the lookup forms, it
        // does not call setmCanceledOnTouchOutside.
        return createExactWidthParams("dp_310", "dp_269");
    }


    @Override
    public void loadData() {

    }
}
