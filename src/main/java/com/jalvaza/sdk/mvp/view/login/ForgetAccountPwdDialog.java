/*
 * Offers two entry points for recovering a forgotten account or password, each of which opens
 * another dialog on top of this one. Account recovery opens FindAccountWayAndResetPwdDialog in its
 * menu mode with an empty account. Password recovery opens PwdFindBackSMSCodeDialog. The dialog
 * pushes itself onto DialogStack as its view is built, and it uses a bare BasePresenter because it
 * sends no requests.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class ForgetAccountPwdDialog extends BaseDialogNewView<BasePresenter> {

    public static ForgetAccountPwdDialog newInstance() {
        return new ForgetAccountPwdDialog();
    }

    /**
     * Views are resolved by resource name at runtime through ResourceUtils with the "id" type, not
     * through generated R fields.
     */
    private void initView(View view) {

        DialogStack.getInstance().push(this);

        setupTitleBar(view, getStringRes("login_forget_account_pwd"), this);

        TextView tv_find_back_pwd = view.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_find_back_pwd"));
        TextView tv_find_back_account = view.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_find_back_account"));

        tv_find_back_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty account is never read in TYPE_FIND_WAY mode, so no value is needed
                // here.
                FindAccountWayAndResetPwdDialog.newInstance(FindAccountWayAndResetPwdDialog.TYPE_FIND_WAY, "").
                        show(activity.getFragmentManager(), "FindAccountWayAndResetPwdDialog");


            }
        });

        tv_find_back_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PwdFindBackSMSCodeDialog.newInstance().show(
                        activity.getFragmentManager(), "PwdFindBackSMSCodeDialogContainer");
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity,
                "layout", "jalvaza_lewan_sdk_dialog_find_pwd_way"), null);
        initView(view);

        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Built without the activity or view, unlike the presenter in PwdFindBackSMSCodeDialog;
        // nothing in this dialog calls it.
        return new BasePresenter<>();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Uses a shorter height resource than the other two dialogs. setmCanceledOnTouchOutside is
        // not called, so outside-touch behavior stays at the base default.
        return createExactWidthParams("dp_310", "dp_223");
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        return null;
    }

    @Override
    public void loadData() {

    }
}
