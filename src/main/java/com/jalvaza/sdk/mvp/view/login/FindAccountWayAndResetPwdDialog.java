/*
 * Shows either a menu of ways to recover a forgotten account or a password reset form, chosen by
 * an int type passed through the fragment arguments together with an account string.
 * createContentView reads the type, inflates the matching layout, and calls initView. initView
 * registers the dialog with DialogStack, then either wires the three menu links or passes the
 * view, type and account to ResetPasswordPresenter. When the presenter reports a finished reset
 * through onUserInfo, the cached password of the matching stored user is emptied and the dialog
 * stack is unwound back to the login dialog.
 */
package com.jalvaza.sdk.mvp.view.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.bus.RxBus;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.dialog.LoginNewDialog;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.login.ResetPasswordPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.List;

public class FindAccountWayAndResetPwdDialog extends BaseDialogNewView implements LoginDataView {

    /**
     * These values pick both the layout and the initView branch. Any other value keeps the menu
     * layout, but initView then sets up only the title bar.
     */
    public static final int TYPE_FIND_WAY = 1;
    public static final int TYPE_RESET_BY_MOBILE = 2;
    public static final int TYPE_RESET_BY_UID = 3;
    /**
     * createContentView overwrites this from the arguments before initView reads it. If the
     * arguments lack "dialogShowType", getInt yields 0, which matches none of the types.
     */
    private int showType = TYPE_FIND_WAY;

    /**
     * The account is stored under "mobile" even for TYPE_RESET_BY_UID and reaches the presenter
     * unchanged. The menu mode never reads it, which is why callers pass "" with TYPE_FIND_WAY.
     */
    public static FindAccountWayAndResetPwdDialog newInstance(int type, String account) {
        FindAccountWayAndResetPwdDialog fragment = new FindAccountWayAndResetPwdDialog();
        Bundle args = new Bundle();
        args.putInt("dialogShowType", type);
        args.putString("mobile", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        // initView casts presenter to ResetPasswordPresenter for both reset types, so an override
        // of createFindPresenter must keep returning that type.
        return createFindPresenter();
    }

    private void initView(View view) {

        // Registers this dialog with DialogStack before any listener below can call
        // dismissFragment or dismissOthers.
        DialogStack.getInstance().push(this);

        TitleBarLayout titleBarLayout = setupTitleBar(view, getStringRes("com_name"), this);

        switch (showType) {
            case TYPE_FIND_WAY:
                titleBarLayout.setTitle(getStringRes("forget_account"));
                titleBarLayout.setTitleColor(getColorRes("color_249dec"));
                bindFindOptions(view);
                break;
            case TYPE_RESET_BY_MOBILE:
            case TYPE_RESET_BY_UID:
                titleBarLayout.setTitle(getStringRes("reset_password_reset_title"));
                titleBarLayout.setTitleColor(getColorRes("color_249dec"));

                // With no arguments, mobile stays the empty string. With arguments but no "mobile"
                // key, getString returns null, and that null is handed to bindResetView as is.
                Bundle args = getArguments();
                String mobile = "";
                if (args != null) {
                    mobile = args.getString("mobile");
                }

                ((ResetPasswordPresenter) presenter).bindResetView(view, showType, mobile);
                break;
            default:
                break;
        }

    }

    /**
     * Two links open further recovery dialogs on top and leave this one showing. The third link
     * runs the same dismiss pair that onUserInfo uses after a finished reset.
     */
    private void bindFindOptions(View view) {

        TextView tv_find_accountByPhone = view.findViewById(ResourceUtils.getId(activity, "tv_find_accountByPhone"));
        tv_find_accountByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindAccountByPhoneNumberDialog.newInstance().
                        show(activity.getFragmentManager(), "FindAccountByPhoneNumberDialog");
            }
        });

        TextView tv_find_accountByRechargeInfo = view.findViewById(ResourceUtils.getId(activity, "tv_find_accountByRechargeInfo"));
        tv_find_accountByRechargeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindAccountByRechargeRecordDialog.newInstance().
                        show(activity.getFragmentManager(), "FindAccountByRechargeRecordDialog");
            }
        });

        TextView tv_find_accountBackToLogin = view.findViewById(ResourceUtils.getId(activity, "tv_find_accountBackToLogin"));
        tv_find_accountBackToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogStack.getInstance().dismissFragment(FindAccountWayAndResetPwdDialog.this);
                DialogStack.getInstance().dismissOthers(LoginNewDialog.class);
            }
        });
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The type must be known before inflating, because both the layout name and the initView
        // branch depend on it.
        Bundle args = getArguments();
        if (args != null)
            showType = args.getInt("dialogShowType");
        String layout = "jalvaza_lewan_sdk_dialog_find_account_way";
        switch (showType) {
            case TYPE_FIND_WAY:
                layout = "jalvaza_lewan_sdk_dialog_find_account_way";
                break;
            case TYPE_RESET_BY_MOBILE:
            case TYPE_RESET_BY_UID:
                layout = "jalvaza_lewan_sdk_dialog_forget_password_reset";
                break;
        }
        // Inflating with a null parent drops the root's XML layout params, so the dialog's size
        // comes from createDialogParams instead.
        View view = inflater.inflate(ResourceUtils.getResourceId(activity,
                "layout", layout), null);
        initView(view);

        return view;
    }

    protected ResetPasswordPresenter createFindPresenter() {
        return new ResetPasswordPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Outside touches do not cancel the dialog, so a stray tap cannot close the reset form
        // mid-entry.
        return createExactWidthParams("dp_310", "dp_300").setmCanceledOnTouchOutside(false);
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        // The title bar is built in initView through setupTitleBar, so this hook has nothing to
        // return.
        return null;
    }

    /**
     * For TYPE_RESET_BY_MOBILE, the cached user is looked up by the returned userInfo's short uid,
     * and userInfo is then posted on RxBus. For TYPE_RESET_BY_UID, the lookup uses the uid saved
     * under "key_user_uid", and nothing is posted. In both cases only the first match has its
     * password emptied.
     */
    @Override
    public void onUserInfo(UserInfo userInfo, int type) {

        if (TYPE_RESET_BY_MOBILE == type) {// 手机号重置 返回的是userInfo
            if (userInfo != null) {
                List<UserInfo> userInfos = UserInfoDao.queryByShortUid(userInfo.getShort_uid());

                if (userInfos != null && userInfos.size() > 0) {
                    UserInfo info = userInfos.get(0);
                    info.setPassword(""); // 清空密码
                    UserInfoDao.update(info);
                }
                RxBus.getInstance().post(userInfo);
            }
        } else if (TYPE_RESET_BY_UID == type) {
            List<UserInfo> userInfos = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid"));

            if (userInfos != null && userInfos.size() > 0) {
                UserInfo info = userInfos.get(0);
                info.setPassword(""); // 清空密码
                UserInfoDao.update(info);
            }
        }

        // Runs for every type, including a null userInfo or no cached match, so the dialogs close
        // even when nothing was updated.
        DialogStack.getInstance().dismissFragment(FindAccountWayAndResetPwdDialog.this);
        DialogStack.getInstance().dismissOthers(LoginNewDialog.class);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
