/*
 * Validates the reset-password form in the view and sends the new password to one of two
 * endpoints. bindResetView must be called once on the inflated form. It closes over showType and
 * mobile so that a later click can call resetPassword with them. On success the returned user and
 * the same showType go back to the view through onUserInfo. On failure only a toast is shown.
 */
package com.jalvaza.sdk.mvp.presenter.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.login.FindAccountWayAndResetPwdDialog;
import com.jalvaza.sdk.mvp.view.login.LoginDataView;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码：通过已验证的手机号重置，或在用户中心按当前登录账号（token）重置。
 */
public class ResetPasswordPresenter extends BasePresenter<LoginDataView> {

    public ResetPasswordPresenter(Activity activity, LoginDataView baseView) {
        super(activity, baseView);
    }

    /**
     * 绑定重置密码表单（jalvaza_lewan_sdk_dialog_forget_password_reset）
     *
     * @param root     表单根布局
     * @param showType FindAccountWayAndResetPwdDialog.TYPE_RESET_BY_MOBILE 或 TYPE_RESET_BY_UID
     * @param mobile   已验证的手机号，按uid重置时为空
     */
    public void bindResetView(View root, final int showType, final String mobile) {
        // The views are looked up by resource name at runtime, so the form layout must define all
        // three ids or a null view will fail here or on click.
        final EditText newPasswordView = root.findViewById(ResourceUtils.getIdResource(mContext, "et_new_password"));
        final EditText confirmPasswordView = root.findViewById(ResourceUtils.getIdResource(mContext, "et_confirm_password"));
        TextView confirmView = root.findViewById(ResourceUtils.getIdResource(mContext, "tv_reset_confirm"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = newPasswordView.getText().toString();
                String confirmPassword = confirmPasswordView.getText().toString();
                // The checks run in order, and only the first one that fails shows a toast. An
                // empty field is reported before a length or mismatch problem.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                    ToastUtil.showToast(mContext, ResourceUtils.getStringResource(mContext, "reset_password_empty_tip"));
                } else if (password.length() < 6 || password.length() > 20) {
                    ToastUtil.showToast(mContext, ResourceUtils.getStringResource(mContext, "reset_password_length_tip"));
                } else if (!password.equals(confirmPassword)) {
                    ToastUtil.showToast(mContext, ResourceUtils.getStringResource(mContext, "reset_password_not_equal_tip"));
                } else {
                    resetPassword(showType, mobile, password);
                }
            }
        });
    }

    /**
     * 按手机号时发送mobile和password，按uid时只发送password（账号由token确定）
     */
    private void resetPassword(final int showType, String mobile, String password) {
        // The password is always sent. The mobile key is added only on the mobile path below.
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        Observable<BaseModel<UserInfo>> observable;
        // Any showType other than TYPE_RESET_BY_MOBILE takes the uid path, which sends no account
        // field, so the server must identify the user from the login session.
        if (FindAccountWayAndResetPwdDialog.TYPE_RESET_BY_MOBILE == showType) {
            params.put("mobile", mobile);
            observable = getApiService(mContext).resetPasswordByMobile(params);
        } else {
            observable = getApiService(mContext).resetPasswordByUid(params);
        }
        addDisposable(observable, new BaseObserver<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                ToastUtil.showToast(mContext, ResourceUtils.getStringResource(mContext, "reset_password_success"));
                // showType is passed back so the view can tell which of the two flows has
                // finished.
                baseView.onUserInfo(userInfo, showType);
            }

            @Override
            public void onError(String msg) {
                // The server message is shown as it is, and the view is not called, so the form
                // stays open for another try.
                ToastUtil.showToast(mContext, msg);
            }
        });
    }
}
