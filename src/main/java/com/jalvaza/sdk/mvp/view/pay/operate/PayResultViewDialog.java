/*
 * Shows a pay result message with one action button whose behavior is chosen by comparing the
 * button text to four string resources. recharge_return_to_game closes every stacked dialog and
 * may first open real-name authentication. Ensure and recharge_lecoin_return close only this
 * dialog. now_recharge opens RechargeLecoinDialog with the pay bean passed in. Text matching none
 * of them leaves the button without a click listener.
 */
package com.jalvaza.sdk.mvp.view.pay.operate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.List;

public class PayResultViewDialog extends BaseDialogNewView {

    /**
     * The pay bean is read only by the now_recharge action; other callers pass null.
     */
    public static PayResultViewDialog newInstance(String message, String actionString, UserPayBean userPayBean) {
        PayResultViewDialog dialog = new PayResultViewDialog();
        Bundle args = new Bundle();
        args.putString("resultDialogContent", message);
        args.putString("resultDialogBntText", actionString);
        args.putParcelable("userPayBean",userPayBean);
        dialog.setArguments(args);
        return dialog;
    }

    private void initViews(View view) {
        TitleBarLayout mTitleBar = initTitleBar(view);
        mTitleBar.setTitle(getStringRes("lewan_recharge_center"));
        TextView msgTv = (TextView) view.findViewById(ResourceUtils.getIdResource(activity, "id", "tv_result_msg_recharge_result_dialog"));
        TextView actionBnt = (TextView) view.findViewById(ResourceUtils.getIdResource(activity, "id", "btn_function_recharge_result_dialog"));

        // These defaults apply only when the dialog has no arguments; otherwise both values come
        // from the bundle.
        String message = "获得支付结果失败了...";
        String btnText = activity.getResources().getString(ResourceUtils.getStringResource(activity, "recharge_return_to_game"));
        Bundle args = getArguments();
        if (null != args){
            message = args.getString("resultDialogContent");
            btnText = args.getString("resultDialogBntText");
        }

        msgTv.setText(message);
        actionBnt.setText(btnText);

        // Matching is by exact string equality with the localized resource, so the caller must
        // pass one of these resource texts for the button to act.
        if (btnText.equals(activity.getResources().getString(
                ResourceUtils.getStringResource(activity, "recharge_return_to_game")))) {
            // A message containing 乐币 skips the authentication check, so Le-coin result messages
            // never trigger the prompt.
            if (!message.contains("乐币")){
                showAuthenticationIfNeeded();
            }
            actionBnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogStack.getInstance().dismissAll();
                }
            });
        }
        if (btnText.equals(activity.getResources().getString(
                ResourceUtils.getStringResource(activity,"Ensure")))){
            actionBnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogStack.getInstance().dismissFragment(PayResultViewDialog.this);
                }
            });
        }
        // The pay bean may be null, and it is passed to RechargeLecoinDialog as is. The new dialog
        // is shown before this one is dismissed.
        if (btnText.equals(activity.getResources().getString(ResourceUtils.getStringResource(activity,
                "now_recharge")))){
            actionBnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = getArguments();
                    UserPayBean payBean = null;
                    if (null != args) {
                        payBean = args.getParcelable("userPayBean");
                    }
                    RechargeLecoinDialog rechargeLecoinDialog =
                            RechargeLecoinDialog.newInstance(payBean);
                    rechargeLecoinDialog.show(activity.getFragmentManager(),"RechargeLecoinDialog");
                    DialogStack.getInstance().dismissFragment(PayResultViewDialog.this);
                }
            });
        }

        if (btnText.equals(activity.getResources().getString(ResourceUtils.getStringResource(activity,
                "recharge_lecoin_return")))){
            actionBnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogStack.getInstance().dismissFragment(PayResultViewDialog.this);
                }
            });
        }
    }

    /**
     * Prompts only when InitialInfo exists with is_popup equal to 2, a user record is found for
     * the stored key_user_uid, and the first record has has_authentication equal to 0.
     */
    private void showAuthenticationIfNeeded() {
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if (null != initialInfo && 2 == initialInfo.getIs_popup()){
            List<UserInfo> userInfos = UserInfoDao.queryByShortUid(
                    PreferenceUtils.getString(activity, "key_user_uid"));
            if (null != userInfos && userInfos.size() > 0){
                UserInfo userInfo = userInfos.get(0);
                if (null != userInfo ) {
                    if (0 == userInfo.getHas_authentication()){
                        //游戏得到充值结果以后在没有认证的情况下弹出实名认证框
                        UserAuthenticationDialog.newInstance(userInfo,
                                UserAuthenticationDialog.TYPE_SPIRIT).
                                show(activity.getFragmentManager(),"UserAuthenticationDialog");
                    }
                }
            }
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getIdResource(activity, "layout",
                "jalvaza_lewan_sdk_dialog_recharge_result"), null);
        initViews(view);
        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Fixed dp_310 by dp_223 size, and a touch outside does not cancel it, so the action
        // button or title bar must close it.
        return createExactWidthParams("dp_310","dp_223").setmCanceledOnTouchOutside(false);
    }

    /**
     * The left icon closes only this dialog, unlike return-to-game, which dismisses the whole
     * dialog stack.
     */
    @Override
    protected TitleBarLayout initTitleBar(View view) {
        TitleBarLayout mTitleBar = (TitleBarLayout) view.findViewById(
                ResourceUtils.getIdResource(activity, "id", "tbl_account_layout"));
        mTitleBar.setTitleLayoutBackground(getColorRes("white"));//设置标题背景颜色
        mTitleBar.setIsLeftBackView(false);//设置标题上是否显示“返回”，false表示不显示
        mTitleBar.setLeftImage(ResourceUtils.getIdResource(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back"));//设置显示图标
        mTitleBar.setLeftImageIconSize(getDimenPx("dp_18"));
        mTitleBar.setRightImage(0);
        mTitleBar.setTitleSize(18);
        mTitleBar.setTitleColor(getColorRes("color_249dec"));
        mTitleBar.setBottomLineStyle(true, getDimenPx("dp_2"), getColorRes("color_249dec"));
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogStack.getInstance().dismissFragment(PayResultViewDialog.this);
            }
        });
        return mTitleBar;
    }

    @Override
    public void loadData() {

    }
}
