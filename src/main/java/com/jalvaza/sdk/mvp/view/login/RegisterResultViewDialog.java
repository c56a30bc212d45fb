/*
 * Shows the registration result with the new username and a start-play button that logs the
 * registered user in through AccountPresenter. On resume it opens a bind-phone dialog at most once
 * per instance. When the SDK's initial info asks for it, it also opens an authentication dialog.
 * Login then moves through simpleMethod: LOGIN_SUCCESS saves the user and asks for messages,
 * MESSAGES_LOADED triggers fetchNotice, and the notice request closes the dialogs and reports to
 * the SDK's login listener. The loading indicator shown on the click stays up until login fails or
 * the notice request returns.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.dialog.LoginNewDialog;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.strategy.NoticeBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.impl.AccountPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.usercenter.BindPhoneDialog;
import com.jalvaza.sdk.mvp.view.usercenter.SettingDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

public class RegisterResultViewDialog extends BaseDialogNewView {

    @Override
    protected BasePresenter createPresenter() {
        // Returns an AccountPresenter; the casts in the click handler and in simpleMethod depend
        // on this.
        return createLoginPresenter();
    }

    /**
     * Set from the arguments in initViews and replaced by the login result in simpleMethod. Null
     * means no user reached this dialog.
     */
    private UserInfo userInfo = null;
    /**
     * Holds the password between the login request and LOGIN_SUCCESS, where it is written back
     * onto the returned user before saving.
     */
    private String password = "";
    /**
     * Kept as fields so that onResume, which can run many times, creates each follow-up dialog
     * only once.
     */
    private BindPhoneDialog bindPhoneDialog;
    private UserAuthenticationDialog authenticationDialog;

    /**
     * The user travels in the Bundle as a Parcelable, along with the message text and the button
     * text.
     */
    public static RegisterResultViewDialog newInstance(String resultDialogContent, String resultDialogBntText, UserInfo userInfo) {
        RegisterResultViewDialog registerResultDialog = new RegisterResultViewDialog();
        Bundle args = new Bundle();
        args.putString("resultDialogContent", resultDialogContent);
        args.putString("resultDialogBntText", resultDialogBntText);
        args.putParcelable("userInfo", userInfo);
        registerResultDialog.setArguments(args);

        return registerResultDialog;
    }


    @Override
    protected TitleBarLayout initTitleBar(View rootView) {
        // Returns no bar from this hook; initViews builds its own bar through setupTitleBar.
        return null;
    }

    private void initViews(View rootView) {
        TitleBarLayout titleBarLayout = setupTitleBar(rootView, getStringRes("com_name"), this);
        titleBarLayout.setLeftImage(0);
        titleBarLayout.setRightImage(0);

        TextView startPlayButton = rootView.findViewById(ResourceUtils.getResourceId(activity, "id", "btn_function_recharge_result_dialog"));

        TextView resultMessageTextView = rootView.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_result_msg_recharge_result_dialog"));

        Bundle arguments = getArguments();

        if (arguments != null) {
            userInfo = arguments.getParcelable("userInfo");
            // For example, content "Registered: " with username "player1" shows "Registered:
            // player1". A null user shows the content alone.
            resultMessageTextView.setText(arguments.getString("resultDialogContent") + (userInfo != null ? userInfo.getUsername() : ""));
            startPlayButton.setText(arguments.getString("resultDialogBntText"));
        }

        startPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a user the auto login cannot run, so a toast and the normal login dialog
                // are shown instead, and this dialog stays open.
                if (userInfo == null) {
                    ToastUtil.showToast(activity, "抱歉!注册自动登录失败了,请手动登录...");
                    new LoginNewDialog().show(activity.getFragmentManager(), "LoginNewDialog");
                } else {
                    // The loading indicator is hidden only in LOGIN_FAIL or in the notice
                    // callbacks.
                    showLoading();
                    password = userInfo.getPassword();
                    ((AccountPresenter) presenter).login(userInfo.getUsername(), password);
                }
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates by resource name with no parent, and initViews reads the arguments before the
        // view is returned.
        int layoutId = ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_register_result");
        View view = inflater.inflate(layoutId, null);
        initViews(view);
        return view;
    }


    protected AccountPresenter createLoginPresenter() {
        return new AccountPresenter(activity, this);
    }


    @Override
    protected BaseDialogParams createDialogParams() {
        // Sizes the dialog at 310 by 223 dp, and touching outside does not close it.
        return createExactWidthParams("dp_310", "dp_223").setmCanceledOnTouchOutside(false);
    }


    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册成功之后的绑定手机号码逻辑
        showBindPhoneDialog();
        // The bind-phone dialog above is created even when userInfo is null. The authentication
        // dialog needs a user, initial info present and is_popup equal to 1. The null check on the
        // field stops later resumes from opening it again.
        if (userInfo != null && authenticationDialog == null) {
            InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
            if (initialInfo != null && 1 == initialInfo.getIs_popup()) {
                authenticationDialog = UserAuthenticationDialog.newInstance(userInfo, UserAuthenticationDialog.TYPE_DEFAULT);
                authenticationDialog.show(activity.getFragmentManager(), "UserAuthenticationDialog");
            }
        }
    }

    /**
     * Creates, remembers and shows the dialog in TYPE_REBIND mode on the first call only. A bound
     * phone just shows a toast.
     */
    private void showBindPhoneDialog() {
        if (bindPhoneDialog == null) {
            bindPhoneDialog = BindPhoneDialog.newInstance(userInfo, BindPhoneDialog.TYPE_REBIND);
            bindPhoneDialog.setListener(new BindPhoneDialog.OnPhoneBoundListener() {
                @Override
                public void onPhoneBound(UserInfo userInfo) {
                    ToastUtil.showToast(activity.getApplicationContext(), "绑定手机号码成功");
                }
            });
            bindPhoneDialog.show(activity.getFragmentManager(), "BindPhoneDialog");
        }
    }


    @Override
    public void simpleMethod(int cmd, Object result) {
        // A good login runs as a chain: LOGIN_SUCCESS saves the user, MESSAGES_LOADED calls
        // fetchNotice, and the notice callback finishes the login. Other cmd values are ignored.
        switch (cmd) {
            case AccountPresenter.LOGIN_SUCCESS:
                // A null result still enables push and loads messages; fetchNotice then reports
                // the failure because userInfo is null.
                userInfo = (UserInfo) result;
                if (userInfo != null) {
                    PreferenceUtils.putString(activity, "key_token", userInfo.getToken());
                    PreferenceUtils.putString(activity, "key_user_uid", userInfo.getShort_uid());
                    // Records the game name and current time and restores the password the login
                    // was made with before saving through UserInfoDao. getmInitialInfo must be
                    // non-null.
                    userInfo.setLastLoginGameName(LewanSDK.getInstance().getmInitialInfo().getName());
                    userInfo.setLastLoginTime(System.currentTimeMillis());
                    userInfo.setPassword(password);
                    UserInfoDao.save(userInfo);
                }
                SettingDialog.setPushEnabled(activity, true);
                ((AccountPresenter) presenter).loadMessages();
                break;

            case AccountPresenter.LOGIN_FAIL:
                // A false return from onFail means the listener did not handle the failure, so a
                // toast is shown here. With no listener set, nothing is shown.
                hideLoading();
                if (LewanSDK.getInstance().getmLoginCallListener() != null) {
                    String reason = (String) result;
                    if (!LewanSDK.getInstance().getmLoginCallListener().onFail(reason)) {
                        ToastUtil.showToast(activity, reason);
                    }
                }
                break;

            case AccountPresenter.MESSAGES_LOADED:
                fetchNotice();
                break;
        }
    }

    /**
     * Requests the notice for the resource id in initial info. Both callbacks end the flow the
     * same way, so a failed notice request still completes the login.
     */
    private void fetchNotice() {
        Observable<BaseModel<NoticeBean>> observable = presenter.getApiLeWanService(activity)
                .getNotice(LewanSDK.getInstance().getmInitialInfo().getResource_id());

        presenter.addDisposable(observable, new BaseObserver() {

            @Override
            public void onSuccess(Object o) {
                handleNotice((NoticeBean) o);
            }

            public void handleNotice(NoticeBean notice) {
                hideLoading();
                // A null user is reported as a failure to the login listener, with a toast when
                // onFail returns false, and every dialog is closed.
                if (userInfo == null) {
                    boolean hasCallToOuterLoginListener = LewanSDK.getInstance().getmLoginCallListener().onFail("获取用户数据失败!");
                    if (!hasCallToOuterLoginListener) {
                        ToastUtil.showToast(activity, "获取用户数据失败!");
                    }
                    DialogStack.getInstance().dismissAll();
                } else {
                    // Closes all dialogs, calls showSpiritMenu, records the uid in the SDK and
                    // hands the uid and token to the login listener.
                    DialogStack.getInstance().dismissAll();
                    LewanSDK.getInstance().showSpiritMenu(activity);

                    LewanSDK.getInstance().setmUid(userInfo.getUid());

                    LewanSDK.getInstance().getmLoginCallListener().onSuccess(userInfo.getUid(), userInfo.getToken());
                }
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                if (userInfo == null) {
                    boolean hasCallToOuterLoginListener = LewanSDK.getInstance().getmLoginCallListener().onFail("获取用户数据失败!");
                    if (!hasCallToOuterLoginListener) {
                        ToastUtil.showToast(activity, "获取用户数据失败!");
                    }
                    DialogStack.getInstance().dismissAll();
                } else {
                    // Gives the same result as the success path, except that dismissAll runs last
                    // instead of first.
                    LewanSDK.getInstance().showSpiritMenu(activity);

                    LewanSDK.getInstance().setmUid(userInfo.getUid());
                    LewanSDK.getInstance().getmLoginCallListener().onSuccess(userInfo.getUid(), userInfo.getToken());
                    DialogStack.getInstance().dismissAll();
                }
            }
        });
    }
}
