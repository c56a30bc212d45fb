/*
 * Collects a real name and an ID card number for the user passed in the arguments, and submits
 * them for real-name authentication through the presenter's API service. createContentView
 * inflates the layout and wires the title bar and views. initViews reads the arguments and
 * attaches the submit listener, which validates input, sends name, identity_code and token, then
 * handles the response. The submit button is disabled while a request is pending and re-enabled on
 * success or on error. On success the cached user row is marked as authenticated, and openType
 * decides whether only this dialog or the whole DialogStack is dismissed.
 */
package com.jalvaza.sdk.mvp.view.usercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户实名认证界面
 */

public class UserAuthenticationDialog extends BaseDialogNewView {

    /**
     * Values passed as openType to newInstance.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_SPIRIT = 2;

    private EditText nameEditText;
    private EditText idEditText;
    private TextView errorView;
    private TextView submitView;
    private UserInfo userInfo;
    /**
     * Stays TYPE_DEFAULT until initViews overwrites it from the arguments. handleSuccess treats
     * every value other than TYPE_SPIRIT the same way.
     */
    private int openType = TYPE_DEFAULT;

    /**
     * Packs the user and the open type into the fragment arguments, under the same keys initViews
     * reads back, so both values are kept when the framework recreates the fragment.
     */
    public static UserAuthenticationDialog newInstance(UserInfo userInfo, int openType) {
        UserAuthenticationDialog dialog = new UserAuthenticationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("authenticationInfo", userInfo);
        bundle.putInt("open_type", openType);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Runs during createContentView, before initViews.
     */
    private void setupViews(View contentView) {
        //init TitleBar
        TitleBarLayout titleBarLayout = initTitleBar(contentView);
        // A close icon is only shown when initTitleBar sets one. Tapping it removes just this
        // dialog from DialogStack and leaves any dialogs below it open.
        titleBarLayout.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissFragment(UserAuthenticationDialog.this);
            }
        });
        initViews(contentView);
    }

    /**
     * If the fragment has no arguments, userInfo stays null and openType keeps its default of TYPE_DEFAULT.
     * Submitting then only shows the empty-account toast.
     */
    private void initViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userInfo = bundle.getParcelable("authenticationInfo");
            // getInt returns 0 when the key is absent but the bundle exists. 0 matches neither
            // constant, so such a dialog falls into the else branch on success and closes only
            // itself.
            openType = bundle.getInt("open_type");
        }
        nameEditText = (EditText) findViewByName(view, "et_authenticationName");
        idEditText = (EditText) findViewByName(view, "et_authenticationId");
        errorView = (TextView) findViewByName(view, "tv_submitAuthenticationError");
        submitView = (TextView) findViewByName(view, "tv_submitAuthenticationInfo");
        setSubmitClickListener();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void setSubmitClickListener() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userInfo == null) {
                    ToastUtil.showToast(activity, getStringRes("user_authentication_empty_account"));
                    return;
                }
                String name = nameEditText.getText().toString();
                // Name rule: ClipboardUtil.isValidName must pass and the length must be 2 to 20
                // characters inclusive. For example, a two-character name passes the length check
                // and a 21-character name fails it. The ID is checked only after the name passes,
                // so a bad name hides any ID error.
                if (ClipboardUtil.isValidName(name) && name.length() >= 2 && 20 >= name.length()) {
                    String id = idEditText.getText().toString();
                    if (ClipboardUtil.isValidIdCard(id)) {
                        // Disabling the button and switching to the unclickable background blocks
                        // repeat submits until onSuccess or onError restores the normal selector.
                        submitView.setEnabled(false);
                        submitView.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "blue_button_shape_unclick"));
                        Map<String, String> params = new HashMap<>();
                        params.put("name", name);
                        params.put("identity_code", id);
                        // The token comes from the user passed in the arguments, not from the
                        // cached row that handleSuccess updates.
                        params.put("token", userInfo.getToken());

                        Observable<BaseModel> observable = presenter.getApiService(activity).submitAuthentication(params);
                        presenter.addDisposable(observable, new BaseObserver<BaseModel>(UserAuthenticationDialog.this) {
                            @Override
                            public void onSuccess(BaseModel baseModel) {
                                handleSuccess(baseModel);
                            }

                            public void handleSuccess(BaseModel baseModel) {
                                // Marks the locally cached user for the stored uid as authenticated.
                                // Only the first matching row is touched; a null or empty result
                                // leaves the cache unchanged.
                                List<UserInfo> list_user = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid"));
                                if (list_user != null && list_user.size() > 0) {
                                    UserInfo userInfo = list_user.get(0);
                                    userInfo.setHas_authentication(1);
                                    UserInfoDao.save(userInfo);
                                }
                                ToastUtil.showToast(activity, getStringRes("user_authentication_success_tips"));
                                submitView.setEnabled(true);
                                submitView.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "jalvaza_lewan_sdk_btn_blue_selector_new"));
                                // When opened from the floating spirit entry (TYPE_SPIRIT), success
                                // brings the spirit menu back and closes every dialog on the
                                // stack. Any other type closes only this one.
                                if (openType == TYPE_SPIRIT) {
                                    LewanSDK.getInstance().showSpiritMenu(activity);
                                    DialogStack.getInstance().dismissAll();
                                } else {
                                    DialogStack.getInstance().dismissFragment(UserAuthenticationDialog.this);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                errorView.setVisibility(View.VISIBLE);
                                // The server message is shown inline with a leading asterisk
                                // instead of as a toast. The button is restored so the user can
                                // correct the input and resubmit.
                                errorView.setText("*" + msg);
                                submitView.setEnabled(true);
                                submitView.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "jalvaza_lewan_sdk_btn_blue_selector_new"));
                            }
                        });
                    } else {
                        ToastUtil.showToast(activity, getStringRes("user_authentication_input_errorId"));
                    }
                } else {
                    ToastUtil.showToast(activity, getStringRes("user_authentication_input_errorWords"));
                }

            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_user_authentication"), null);
        setupViews(view);
        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Fixed-size dp_310 by dp_269 window, and touches outside it do not cancel it.
        return createExactWidthParams("dp_310", "dp_269")
                .setmCanceledOnTouchOutside(false);
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        TitleBarLayout titleBarLayout = view.findViewById(ResourceUtils.getResourceId(activity, "id", "tbl_account_layout"));
        titleBarLayout.setTitleLayoutBackground(getColorRes("white"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(0);
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if (initialInfo != null) {
            // Either condition sets the same close icon: is_close non-zero, or is_popup equal to
            // 2. With neither condition, or with no initial info, no right image is set here.
            if (initialInfo.getIs_close() != 0) {
                titleBarLayout.setRightImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close"));
            }

            if (2 == initialInfo.getIs_popup()) {
                titleBarLayout.setRightImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close"));
            }

        }
        titleBarLayout.setRightImageIconSize(getDimenPx("dp_15"));
        titleBarLayout.setTitle(getStringRes("user_authentication_title"));
        titleBarLayout.setTitleSize(18);
        titleBarLayout.setTitleColor(getColorRes("color_249dec"));
        titleBarLayout.setRightTextColor(getColorRes("color_858585"));
        titleBarLayout.setRightTextSize(getDimenPx("dp_12"));
        titleBarLayout.setBottomLineStyle(true, getDimenPx("dp_2"), getColorRes("color_249dec"));
        return titleBarLayout;
    }

    /**
     * Nothing is fetched on load; the dialog works only from its arguments and user input.
     */
    @Override
    public void loadData() {

    }
}
