/*
 * Verifies a phone number by SMS code as the first step of a password reset. The send link asks
 * the presenter for a code with type "4" and immediately starts a 60-second countdown that
 * disables the link. An SMS_CODE_FAIL callback through simpleMethod cancels that countdown, and so
 * does dismissing the dialog. The submit link checks both fields and posts them to verifySmsCode.
 * On success it opens FindAccountWayAndResetPwdDialog in mobile-reset mode with the phone number,
 * then dismisses itself through DialogStack. The countdown's Disposable is the state shared by
 * startCountdown, simpleMethod and onDismiss.
 */
package com.jalvaza.sdk.mvp.view.login;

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
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PwdFindBackSMSCodeDialog extends BaseDialogNewView<BasePresenter> {


    /**
     * Kept as a field because simpleMethod and the countdown's onComplete reset it after initView
     * has returned.
     */
    private TextView smsCodeButton;

    public static PwdFindBackSMSCodeDialog newInstance() {
        return new PwdFindBackSMSCodeDialog();
    }

    /**
     * smsCodeButton must be assigned before setSendCodeListener runs, because that method attaches
     * its listener to this field.
     */
    private void initView(View view) {

        setupTitleBar(view, getStringRes("title_forget_password"), this);

        smsCodeButton = view.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_get_sms_code"));
        EditText etPhone = view.findViewById(ResourceUtils.getResourceId(activity, "id", "et_phone"));
        EditText etSmsCode = view.findViewById(ResourceUtils.getResourceId(activity, "id", "et_smsCode"));
        TextView tvSubmit = view.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_submit"));
        TextView tvNoAccount = view.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_forget_account"));

        setSendCodeListener(etPhone);
        setSubmitListener(tvSubmit, etPhone, etSmsCode);

        // Opens the account-recovery menu on top and leaves this dialog showing beneath it.
        tvNoAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindAccountWayAndResetPwdDialog.newInstance(FindAccountWayAndResetPwdDialog.TYPE_FIND_WAY, "").
                        show(activity.getFragmentManager(), "FindAccountWayAndResetPwdDialog");


            }
        });
    }

    /**
     * The phone is checked before the code, so with both fields empty only the phone toast
     * appears. phone is final so the success callback can hand the same number to the reset
     * dialog.
     */
    private void setSubmitListener(TextView tvSubmit, EditText etPhone, EditText etSmsCode) {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String phone = etPhone.getText().toString();
                String smsCode = etSmsCode.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(activity,
                            ResourceUtils.getResourceId(activity, "string", "forget_password_edit_hint"));
                    return;
                }


                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.showToast(activity,
                            ResourceUtils.getResourceId(activity, "string", "input_sms_code_empty_tip"));
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("mobile", phone);
                params.put("code", smsCode);

                // The request is handed to presenter.addDisposable with a BaseObserver bound to
                // this dialog, and its result arrives in onSuccess or onError below.
                Observable<BaseModel> observable = presenter.getApiService(activity)
                        .verifySmsCode(params);

                presenter.addDisposable(observable, new BaseObserver(PwdFindBackSMSCodeDialog.this) {
                    @Override
                    public void onSuccess(Object value) {

                        // The verified phone becomes the reset dialog's account, which
                        // FindAccountWayAndResetPwdDialog forwards to
                        // ResetPasswordPresenter.bindResetView. The reset dialog is shown before
                        // this one is dismissed.
                        FindAccountWayAndResetPwdDialog.newInstance(FindAccountWayAndResetPwdDialog.TYPE_RESET_BY_MOBILE,
                                phone).show(activity.getFragmentManager(), "FindAccountWayAndResetPwdDialog");

                        DialogStack.getInstance().dismissFragment(PwdFindBackSMSCodeDialog.this);

                    }

                    @Override
                    public void onError(String msg) {
                        // The dialog stays open with both fields intact, so the user can correct
                        // the code and submit again.
                        ToastUtil.showToast(activity, msg);
                    }
                });
            }
        });
    }

    /**
     * Only emptiness of the phone is checked here. The countdown starts right after getSmsCode is
     * called, without waiting for its result, and a later SMS_CODE_FAIL can stop it through
     * simpleMethod.
     */
    private void setSendCodeListener(EditText etPhone) {
        smsCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String phone = etPhone.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(activity.getApplicationContext(),
                            ResourceUtils.getResourceId(activity, "string", "input_phone_empty_tip"));
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("type", "4");
                params.put("mobile", phone);

                presenter.getSmsCode(activity, params);

                // 立即发送倒计时
                startCountdown(smsCodeButton, 60L);

            }
        });
    }


    /**
     * SMS_CODE_FAIL stops a running countdown and brings the button back to its idle state. It is ignored
     * when no countdown has ever started.
     */
    @Override
    public void simpleMethod(int arg, Object object) {

        // Any other arg value does nothing.
        if (arg == BasePresenter.SMS_CODE_FAIL && countdownDisposable != null) {

            if (countdownDisposable != null) {
                countdownDisposable.dispose();
            }
            // These are the same three steps as in onComplete, so the button looks identical
            // whether the countdown ran out or was cut short.
            smsCodeButton.setEnabled(true);
            smsCodeButton.setTextColor(getColorRes("color_249dec"));
            smsCodeButton.setText(getStringRes("forget_password_get_sms_code"));

        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity,
                "layout", "jalvaza_lewan_sdk_dialog_forget_password_phone_layout"), null);
        initView(view);

        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Built with the activity and this view, because getApiService, getSmsCode and
        // addDisposable are all called on it.
        return new BasePresenter<>(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Outside touches do not cancel, so a stray tap cannot discard a typed phone number or
        // code.
        return createExactWidthParams("dp_310", "dp_300").setmCanceledOnTouchOutside(false);
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        return null;
    }

    @Override
    public void loadData() {

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Disposing stops the interval, so no more ticks rewrite the button text or the saved
        // remaining time once the dialog is gone.
        if (countdownDisposable != null)
            countdownDisposable.dispose();
    }

    /**
     * Holds the latest countdown's subscription. Nothing resets it, so it stays non-null after the
     * countdown completes or is disposed.
     */
    private Disposable countdownDisposable;

    /**
     * Worked example for n = 60: total is 60, interval emits 0, 1, 2 and so on starting at once,
     * take(61) keeps 61 ticks spanning 0 to 60 seconds, and map turns them into 60, 59 … 0 before
     * completing. A negative n is clamped to 0, which gives a single tick showing 0 followed by
     * completion.
     */
    private void startCountdown(final TextView button, final Long n) {
        final Long total = (n < 0) ? 0 : n;
        Observable.interval(0, 1, TimeUnit.SECONDS) //无限循环的初始提示点需要加1
                .take(total + 1) //循环总次数需要加1
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long increasedTime) throws Exception {
                        return total - increasedTime; //在此进行递减操作
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())  //操作UI主要在UI线程
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        button.setEnabled(false); //在开始倒数之前设置按钮不可用
                        button.setTextColor(getColorRes("color_e6aaaaaa"));
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // onSubscribe fires before any value, so simpleMethod or onDismiss can
                        // dispose the countdown even before its first tick.
                        countdownDisposable = d; //在订阅中得到Disposable，用于取消订阅
                    }

                    @Override
                    public void onNext(@NonNull Long remainTime) {
                        // On a natural finish the last value saved under "key_sms_code_time" is 0.
                        // If the countdown is disposed early, the last nonzero second stays saved.
                        showRemaining(remainTime); //显示剩余时间
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // observeOn already delivers onComplete on the main thread, so
                        // runOnUiThread runs the reset immediately. It targets smsCodeButton,
                        // which is the only button ever passed in as button.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                smsCodeButton.setEnabled(true);
                                smsCodeButton.setTextColor(getColorRes("color_249dec"));
                                smsCodeButton.setText(getStringRes("forget_password_get_sms_code"));
                            }
                        });

                    }

                    public void showRemaining(Long remainTime) {
                        // The label is rebuilt from the remaining seconds on every tick; for
                        // example, the second tick of a 60-second run shows 59.
                        button.setText("剩余" + remainTime + "秒");
                        PreferenceUtils.putLong(activity, "key_sms_code_time",
                                remainTime);
                    }
                });

    }
}
