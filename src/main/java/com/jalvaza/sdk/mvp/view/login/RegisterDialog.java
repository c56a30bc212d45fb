/*
 * Shows the account registration form, where the user types an account and password, must tick the
 * agreement box, and taps register to post both fields to the register API through the presenter.
 * newInstance stores an optional account under the argument key rwdFindPhone. initViews copies
 * that account into the account field once createContentView has inflated the layout. On a
 * non-null user the dialog stores the token, closes itself through DialogStack and captures the
 * form layout to an image file. When the capture callback fires, it opens RegisterResultViewDialog
 * with the user and the typed password. The register button stays disabled while the request is in
 * flight and is enabled again on an error or a non-null user.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseView;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.utils.AppConfig;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.utils.DateUtil;
import com.jalvaza.sdk.utils.DeviceInfoUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.StorageUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.capture.CaptureCallback;
import com.jalvaza.sdk.utils.capture.ImageCapture;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses a plain BasePresenter only for its API service and addDisposable. loadData does nothing, so
 * all work starts from the register click.
 */
public class RegisterDialog extends BaseDialogNewView<BasePresenter> implements BaseView {


    /**
     * Switches the password field's input type when toggled, and is set back to unchecked after a
     * successful registration.
     */
    private CheckBox passwordCheckBox;
    private TextView registerButton;
    /**
     * This layout root is captured as an image after registration, so initViews must assign it
     * before any click can happen.
     */
    private LinearLayout registerLayout;


    /**
     * The account may be null or empty. initViews prefills the account field only when it is
     * non-empty.
     */
    public static RegisterDialog newInstance(String account) {
        RegisterDialog registerDialog = new RegisterDialog();

        Bundle args = new Bundle();
        args.putString("rwdFindPhone", account);
        registerDialog.setArguments(args);

        return registerDialog;
    }


    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter();
    }


    @Override
    protected BaseDialogParams createDialogParams() {
        // Sizes the dialog at 310 by 300 dp from dimension resources, and touching outside the
        // dialog does not close the form.
        return createExactWidthParams("dp_310", "dp_300").setmCanceledOnTouchOutside(false);
    }


    @Override
    protected TitleBarLayout initTitleBar(View rootView) {
        // Builds a white bar with the login logo on the left at 110 dp, no right icon and a 2 dp
        // blue bottom line. The left side is not set up as a back control.
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewByName(rootView, "tbl_account_layout");
        titleBarLayout.setTitleLayoutBackground(getColorRes("white"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_login_top"));
        titleBarLayout.setLeftImageIconSize(getDimenPx("dp_110"));
        titleBarLayout.setRightImage(0);
        titleBarLayout.setBottomLineStyle(true, getDimenPx("dp_2"), getColorRes("color_249dec"));

        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return titleBarLayout;
    }


    @Override
    public void loadData() {

    }


    private void initViews(View rootView) {

        // Looks up every view by resource name at runtime through ResourceUtils rather than
        // through generated ids.
        registerLayout = (LinearLayout) findViewByName(rootView, "ll_register_dialog");

        final EditText accountEditText = rootView.findViewById(ResourceUtils.getResourceId(activity, "id", "et_registerAccount"));
        final EditText passwordEditText = rootView.findViewById(ResourceUtils.getResourceId(activity, "id", "et_registerPassword"));
        registerButton = rootView.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_register"));
        TextView agreementTextView = rootView.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_registerAgreement"));

        final CheckBox agreementCheckBox = rootView.findViewById(ResourceUtils.getResourceId(activity, "id", "cb_registerAgreement"));
        passwordCheckBox = rootView.findViewById(ResourceUtils.getResourceId(activity, "id", "cb_registerPwd"));

        // Styles the title bar inside this layout; the returned bar is not kept.
        initTitleBar(rootView);

        // Styles the agreement label and makes it clickable before the register listener is
        // attached.
        setAgreement(agreementTextView);
        setPasswordCheckBox(passwordEditText);

        // Prefills the account only when the fragment has arguments and the stored value is
        // non-empty.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String account = arguments.getString("rwdFindPhone");
            if (!TextUtils.isEmpty(account)) {
                accountEditText.setText(account);
            }
        }

        // The listener reads the fields at click time, so whatever text is there then, prefilled
        // or edited, is what gets submitted.
        setRegisterListener(accountEditText, passwordEditText, agreementCheckBox);
    }


    /**
     * Both branches change the password field's input type and then move the cursor after the last
     * character of any existing text. Empty text skips setSelection.
     */
    private void setPasswordCheckBox(final EditText passwordEditText) {
        passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    String s = passwordEditText.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        passwordEditText.setSelection(s.length());
                    }
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    String s = passwordEditText.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        passwordEditText.setSelection(s.length());
                    }
                }
            }
        });
    }


    /**
     * Checks run in the order account, password, agreement, and the first failure shows its toast
     * and sends nothing. For example, an account of "abc" with an empty password gives
     * input_password_empty_tip even if the agreement is unticked.
     */
    private void setRegisterListener(final EditText accountEditText, final EditText passwordEditText, final CheckBox agreementCheckBox) {

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String name = accountEditText.getText().toString();
                final String password = passwordEditText.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResourceUtils.getResourceId(activity, "string", "input_account_empty_tip"));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResourceUtils.getResourceId(activity, "string", "input_password_empty_tip"));
                    return;
                }
                if (!agreementCheckBox.isChecked()) {
                    ToastUtil.showToast(activity.getApplicationContext(), ResourceUtils.getResourceId(activity, "string", "register_check_agreement"));
                    return;
                }

                // Disables the button with the unclickable background before sending, so a second
                // tap cannot start a duplicate request.
                registerButton.setEnabled(false);
                registerButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape_unclick"));

                // The request body holds only the keys username and password, both exactly as
                // typed.
                Map<String, String> params = new HashMap<>();

                params.put("username", name);
                params.put("password", password);

                Observable<BaseModel<UserInfo>> observable = presenter.getApiService(activity)
                        .register(params);

                // BaseObserver gets this dialog as its view, and the subscription is handed to the
                // presenter through addDisposable.
                presenter.addDisposable(observable, new BaseObserver(RegisterDialog.this) {
                    @Override
                    public void onSuccess(Object o) {
                        handleRegisterResult((UserInfo) o);
                    }

                    // A null user only closes the form, and the button stays disabled. Otherwise
                    // the form is reset and closed, the token is saved under key_token and the
                    // layout is captured. The result dialog appears only from the capture
                    // callback.
                    public void handleRegisterResult(final UserInfo userInfo) {

                        if (userInfo == null) {
                            DialogStack.getInstance().dismissFragment(RegisterDialog.this);
                        } else {
                            passwordCheckBox.setChecked(false);
                            registerButton.setEnabled(true);
                            registerButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape"));
                            DialogStack.getInstance().dismissFragment(RegisterDialog.this);

                            PreferenceUtils.putString(activity, "key_token", userInfo != null ? userInfo.getToken() : "");

                            // Builds the file name from the game name in the SDK's initial info
                            // joined with the formatted current date, under the sdk_account and
                            // img path parts. getmInitialInfo must be non-null here.
                            String path = StorageUtils.buildFilePath(LewanSDK.getInstance().getmInitialInfo().getName() + DateUtil.formatDate(new Date()), "sdk_account", "img");

                            final ImageCapture imageCapture = new ImageCapture(registerLayout, path);

                            imageCapture.capture(activity, new CaptureCallback() {
                                @Override
                                public void onCaptured(File file) {
                                    // Reads the password again from the field at capture time and
                                    // stores it on the user, so the result dialog can log in with
                                    // it.
                                    String password = passwordEditText.getText().toString();
                                    userInfo.setPassword(password);
                                    // Looks up the message and button text by resource name; the
                                    // result dialog appends the username to the message.
                                    RegisterResultViewDialog.newInstance(activity.getString(ResourceUtils.getStringResource(activity, "register_success")), activity.getString(ResourceUtils.getStringResource(activity, "register_success_start_play")), userInfo).show(activity.getFragmentManager(), "RegisterResultViewDialog");
                                }

                            });
                        }
                    }

                    // Restores the button so the user can retry, then shows the error message as a
                    // toast.
                    @Override
                    public void onError(String msg) {
                        registerButton.setEnabled(true);
                        registerButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape"));
                        ToastUtil.showToast(activity.getApplicationContext(), msg);
                    }
                });

            }
        });
    }


    /**
     * Passes the range from index 5 to the end of the label, with Color.BLUE, to
     * ClipboardUtil.buildSpannable, and the same offset gives the web dialog title. For example, a
     * 12-character label styles characters 5 to 11 and uses those seven as the title. The label
     * needs at least five characters, or substring throws.
     */
    private void setAgreement(TextView agreementTextView) {
        final String agreement = agreementTextView.getText().toString();

        CharSequence agreementText = ClipboardUtil.buildSpannable(agreement, null, 5, agreement.length(),
                0, Color.BLUE, 0, 0, false, false);
        agreementTextView.setText(agreementText);

        agreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拼接的参数串未被使用，协议页以固定地址打开
                StringBuffer sb = new StringBuffer();
                sb.append("https://user.vendor.example/nativeapp/page/protocol");

                sb.append("?");
                sb.append("network_mode=" + DeviceInfoUtils.networkType);
                sb.append("&");
                sb.append("channel=" + AppConfig.channel);
                sb.append("&");
                sb.append("imei=" + PreferenceUtils.getString(activity, "key_mobile_imei"));
                sb.append("&");
                sb.append("version=" + AppConfig.version);
                sb.append("&");
                sb.append("appid=" + AppConfig.appId);
                sb.append("&");
                sb.append("cid=" + AppConfig.cid);
                sb.append("&");
                sb.append("token=" + PreferenceUtils.getString(activity, "key_token"));


                // Opens the protocol page at its fixed address in the default web layout, titled
                // with the label text from index 5 on.
                WebDialog webDialog = WebDialog.newInstance(agreement.substring(5), "https://user.vendor.example/nativeapp/page/protocol", WebDialogLayoutEnums.LAYOUT_NAME_DEFAULT.getLayoutName());
                webDialog.show(activity.getFragmentManager(), "WeChatPayWebDialog");
            }
        });
    }

    /**
     * Inflates the layout by resource name with no parent and wires every view before returning,
     * so the fields used by the click listeners exist once the view does.
     */
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_register");
        View view = inflater.inflate(layoutId, null);
        initViews(view);
        return view;
    }
}
