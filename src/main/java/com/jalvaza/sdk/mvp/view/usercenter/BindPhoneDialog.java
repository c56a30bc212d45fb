/*
 * Dialog for binding, changing or unbinding the user's mobile number through SMS verification,
 * with the mode taken from the openType argument. The user asks for a code, which starts a
 * 60-second countdown on the send button, then submits phone and code. REBIND and RECHARGE call
 * the bind endpoint and UNBIND calls the unbind endpoint. On success the UserInfo from the
 * arguments gets the new or empty mobile, is passed to the registered listener and saved, and the
 * dialog closes. openType is set in createDialogParams and read by initView and initTitleBar, so
 * that call has to come before the content view is built.
 */
package com.jalvaza.sdk.mvp.view.usercenter;

import android.content.DialogInterface;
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
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 更换绑定的手机号
 * 1、绑定/更换手机号
 * 2、解绑手机号
 */
public class BindPhoneDialog extends BaseDialogNewView<BasePresenter> {
    /**
     * Modes passed as openType; REBIND and RECHARGE share the bind flow and the SMS type, and
     * differ only in how the title bar's close icon is chosen.
     */
    public static final int TYPE_REBIND = 1;
    public static final int TYPE_UNBIND = 2;
    public static final int TYPE_RECHARGE = 3;
    private TextView sendCodeButton;
    /**
     * Optional; without it a successful submit neither updates UserInfo nor closes the dialog.
     */
    private OnPhoneBoundListener listener;
    /**
     * Reloaded from the arguments on every send-code and submit click.
     */
    private UserInfo userInfo;
    private int openType;
    /**
     * Handle of the running countdown, kept so an SMS error or a dismissal can stop it.
     */
    private Disposable countDownDisposable;

    /**
     * Passes userInfo as a Parcelable and the mode as openType; they are read later by
     * createDialogParams and the click handlers.
     */
    public static BindPhoneDialog newInstance(UserInfo userInfo, int type) {
        BindPhoneDialog bindPhoneDialog = new BindPhoneDialog();
        Bundle args = new Bundle();
        args.putParcelable("userInfo", userInfo);
        args.putInt("openType", type);
        bindPhoneDialog.setArguments(args);
        return bindPhoneDialog;
    }

    public void setListener(OnPhoneBoundListener listener) {
        this.listener = listener;
    }

    private void initView(View contentView) {
        TextView dialogTypeName = (TextView) findViewByName(contentView, "tv_dialogTypeName");
        final EditText phoneEdit = (EditText) findViewByName(contentView, "et_bindPhone");
        final EditText codeEdit = (EditText) findViewByName(contentView, "et_smsCode");
        sendCodeButton = (TextView) findViewByName(contentView, "tv_bntVerificate");
        final TextView submitButton = (TextView) findViewByName(contentView, "tv_bindPhone");
        // The title bar comes from initTitleBar, which also reads openType to decide on the close
        // icon.
        TitleBarLayout titleBarLayout = initTitleBar(contentView);
        switch (openType) {
            case TYPE_REBIND:
            case TYPE_RECHARGE:
                titleBarLayout.setTitle(getStringRes("recharge_bind_phone"));
                dialogTypeName.setText(getStringRes("bind_phone_tips"));
                break;
            case TYPE_UNBIND:
                titleBarLayout.setTitle(getStringRes("unbind_phone"));
                dialogTypeName.setText(getStringRes("unbind_phone_submit_tips"));
                submitButton.setText(getStringRes("unbind_phone_submit"));
                // In unbind mode the number comes from the first stored record for the saved uid,
                // and the field is locked; with no record the user types the number.
                List<UserInfo> userInfos = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid"));
                if (userInfos != null && userInfos.size() > 0) {
                    phoneEdit.setText(userInfos.get(0).getMobile());
                    phoneEdit.setEnabled(false);
                }
                break;
        }
        setSendCodeClick(phoneEdit, openType);
        setSubmitClick(phoneEdit, codeEdit, submitButton, openType);
    }

    /**
     * 解绑/变更手机号接口提交，设置点击监听器
     *
     * @param phoneEdit
     * @param codeEdit
     * @param submitView
     */
    private void setSubmitClick(final EditText phoneEdit, final EditText codeEdit, final TextView submitView, final int type) {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = phoneEdit.getText().toString();
                final String code = codeEdit.getText().toString();
                // userInfo is only replaced when arguments exist; with none, the value from an
                // earlier click remains.
                Bundle args = getArguments();
                if (args != null) {
                    userInfo = args.getParcelable("userInfo");
                }
                // An empty phone is reported before an empty code; a request is sent only when
                // both are filled.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast(activity, ResourceUtils.getResourceId(activity, "string", "input_phone_empty_tip"));
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(activity, ResourceUtils.getResourceId(activity, "string", "input_sms_code_empty_tip"));
                } else {
                    // The button stays disabled while the request runs, blocking a second submit,
                    // and both callbacks enable it again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitView.setEnabled(false);
                            submitView.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape_unclick"));
                        }
                    });

                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", mobile);
                    params.put("code", code);
                    Observable<BaseModel> observable = null;
                    // REBIND and RECHARGE go to bindPhone and UNBIND to unbindPhone; both take the
                    // same mobile and code parameters.
                    switch (type) {
                        case TYPE_REBIND:
                        case TYPE_RECHARGE:
                            observable = presenter.getApiService(activity).bindPhone(params);
                            break;
                        case TYPE_UNBIND:
                            observable = presenter.getApiService(activity).unbindPhone(params);
                            break;
                    }

                    presenter.addDisposable(observable, new BaseObserver() {
                        @Override
                        public void onSuccess(Object o) {
                            submitView.setEnabled(true);
                            submitView.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape"));
                            // Without a listener the dialog stays open; with a listener but no
                            // userInfo it closes without reporting anything.
                            if (listener != null) {
                                if (userInfo != null) {
                                    switch (type) {
                                        case TYPE_REBIND:
                                        case TYPE_RECHARGE:
                                            userInfo.setMobile(mobile);
                                            break;
                                        case TYPE_UNBIND:
                                            userInfo.setMobile("");//解绑传递空Mobile
                                            break;
                                    }
                                    // The listener receives the updated object before it is
                                    // written to the local store.
                                    listener.onPhoneBound(userInfo);
                                    UserInfoDao.save(userInfo);
                                }
                                DialogStack.getInstance().dismissFragment(BindPhoneDialog.this);
                            }
                        }

                        @Override
                        public void onError(String s) {
                            ToastUtil.showToast(activity.getApplicationContext(), s);
                            // Restores the button so the user can correct the input and submit
                            // again.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitView.setEnabled(true);
                                    submitView.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape"));
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_bind_phone"), null);
        initView(contentView);
        return contentView;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        Bundle args = getArguments();
        // This is the only place openType is set; it falls back to TYPE_REBIND when there are no
        // arguments.
        openType = args != null ? args.getInt("openType") : TYPE_REBIND;
        return createExactWidthParams("dp_310", "dp_285").setmCanceledOnTouchOutside(false);
    }

    @Override
    protected TitleBarLayout initTitleBar(View rootView) {
        TitleBarLayout titleBarLayout = rootView.findViewById(ResourceUtils.getResourceId(activity, "id", "tbl_account_layout"));
        titleBarLayout.setTitleLayoutBackground(getColorRes("white"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(0);
        // In recharge mode the close icon appears only when initial info sets is_close_recharge to
        // a non-zero value, and it is left untouched when initial info is null; the other modes
        // always show it.
        if (TYPE_RECHARGE == openType) {
            InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
            if (initialInfo != null) {
                if (initialInfo.getIs_close_recharge() != 0) {
                    titleBarLayout.setRightImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close"));
                } else {
                    titleBarLayout.setRightImage(0);
                }
            }
        } else {
            titleBarLayout.setRightImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close"));
        }

        // Tapping the right image removes this dialog through DialogStack.
        titleBarLayout.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissFragment(BindPhoneDialog.this);
            }
        });
        titleBarLayout.setRightImageIconSize(getDimenPx("dp_15"));
        titleBarLayout.setTitleSize(18);
        titleBarLayout.setTitleColor(getColorRes("color_249dec"));
        titleBarLayout.setRightTextColor(getColorRes("color_858585"));
        titleBarLayout.setRightTextSize(getDimenPx("dp_12"));
        titleBarLayout.setBottomLineStyle(true, getDimenPx("dp_2"), getColorRes("color_249dec"));
        return titleBarLayout;
    }

    @Override
    public void loadData() {

    }

    /**
     * 绑定新手机号/旧手机号解绑 发送短信接口，点击监听
     *
     * @param phoneEdit
     */
    private void setSendCodeClick(final EditText phoneEdit, final int type) {
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = phoneEdit.getText().toString();
                Bundle args = getArguments();
                if (args != null) {
                    // userInfo is loaded from the arguments on this click and on submit.
                    userInfo = args.getParcelable("userInfo");
                }

                // The SMS request needs the user's short uid, so a missing UserInfo or uid is
                // rejected before the phone is checked.
                if (userInfo == null) {
                    ToastUtil.showToast(activity, "empty_uid");
                } else if (TextUtils.isEmpty(userInfo.getShort_uid())) {
                    ToastUtil.showToast(activity, "empty_uid");
                } else if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast(activity, ResourceUtils.getResourceId(activity, "string", "input_phone_empty_tip"));
                } else {
                    Map<String, String> params = new HashMap<>();
                    // The type sent with the SMS request follows the mode: "2" for REBIND and
                    // RECHARGE, "3" for UNBIND.
                    switch (type) {
                        case TYPE_REBIND:
                        case TYPE_RECHARGE:
                            params.put("type", "2");
                            break;
                        case TYPE_UNBIND:
                            params.put("type", "3");
                            break;
                    }
                    params.put("mobile", mobile);
                    params.put("uid", userInfo.getShort_uid());
                    Observable<BaseModel<String>> observable = presenter.getApiService(activity).sendSmsCode(params);
                    presenter.addDisposable(observable, new BaseObserver<String>() {
                        @Override
                        public void onSuccess(String message) {
                            onCodeSent(message);
                        }

                        public void onCodeSent(String message) {
                            ToastUtil.showToast(activity.getApplicationContext(), "验证码已发送");
                        }

                        @Override
                        public void onError(String s) {
                            ToastUtil.showToast(activity.getApplicationContext(), "验证码发送失败:" + s);
                            //停止倒计时
                            if (countDownDisposable != null) {
                                countDownDisposable.dispose();
                            }
                            // Disposing stops the countdown before onComplete can run, so the
                            // button is set back here to the same idle state onComplete would give
                            // it.
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(ResourceUtils.getStringResource(activity, "forget_password_get_sms_code"));
                            sendCodeButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape"));
                        }
                    });
                    //开始倒计时
                    startCountDown(60L);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
    }

    /**
     * Counts down from time to 0 on the send button, one step per second, and enables the button
     * again at the end; a negative time is treated as 0.
     */
    private void startCountDown(Long time) {
        final Long total = (time > 0 ? time : 0);
        // interval emits 0, 1, 2 … one second apart; take(total + 1) keeps total + 1 ticks, and
        // map turns tick n into total − n. So 60 shows 60 down to 0 over 60 seconds, then
        // completes; updates are delivered on the main thread because they change the button.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(total + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return total - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Disabled as soon as the countdown is subscribed, so another tap cannot
                        // start a second countdown.
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape_unclick"));
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        countDownDisposable = disposable;
                    }

                    @Override
                    public void onNext(Long remaining) {
                        updateCountDown(remaining);
                    }

                    public void updateCountDown(Long remaining) {
                        sendCodeButton.setText("剩余" + remaining + "秒");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Returns the button to its idle text and look after the 0 tick.
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(ResourceUtils.getStringResource(activity, "forget_password_get_sms_code"));
                        sendCodeButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape"));
                    }
                });
    }


    /**
     * Receives the UserInfo after a successful submit, with mobile set to the submitted number, or
     * to an empty string on unbind.
     */
    public interface OnPhoneBoundListener {
        void onPhoneBound(UserInfo userInfo);
    }
}
