/*
 * Hosts two tabs that swap StrategyListDialog fragments in the "sdk_action_container" view: the
 * action-type list at index 0 and the strategy-type list at index 1. createContentView inflates
 * the layout and wires both tab buttons, and onViewCreated, after super, places the action list
 * with replaceFragment. Each tab click creates its list if needed, attaches it with attachFragment
 * and restyles both buttons through switchToIndex. The presenter is a PayRecordPresenter bound to
 * this dialog as its view.
 */
package com.jalvaza.sdk.mvp.view.strategy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvaza.sdk.dialog.BaseMultipleDialogView;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.gift.PayRecordPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class ActionDialog extends BaseMultipleDialogView<PayRecordPresenter> implements IPayRecordDialogView {
    /**
     * Each list is kept across tab switches, so it is created once and reused on later clicks.
     */
    private StrategyListDialog actionListDialog;
    private StrategyListDialog gongListDialog;
    private Button actionTab;
    private Button gongTab;

    @Override
    protected BasePresenter createPresenter() {
        return createActionPresenter();
    }

    public static ActionDialog newInstance() {
        return new ActionDialog();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The container exists only after the content view is created, so the first list is placed
        // after super. switchToIndex is not called here, so the tab styling comes from the layout
        // until a tab is tapped.
        super.onViewCreated(view, savedInstanceState);
        actionListDialog = StrategyListDialog.newInstance(StrategyListDialog.TYPE_ACTION);
        replaceFragment("sdk_action_container", actionListDialog);
    }

    private void bindTabs(View contentView) {
        actionTab = (Button) findViewByName(contentView, "action_bntAct");
        actionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onViewCreated normally sets this field already; the null check covers a click
                // that arrives before it runs.
                if (actionListDialog == null) {
                    actionListDialog = StrategyListDialog.newInstance(StrategyListDialog.TYPE_ACTION);

                }
                attachFragment("sdk_action_container", actionListDialog);

                switchToIndex(0);
            }
        });

        gongTab = (Button) findViewByName(contentView, "action_bntGong");
        gongTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gongListDialog == null) {
                    // Created lazily with the strategy type; the first tab uses the action type.
                    gongListDialog = StrategyListDialog.newInstance(StrategyListDialog.TYPE_STRATEGY);

                }
                attachFragment("sdk_action_container", gongListDialog);
                switchToIndex(1);
            }
        });

    }

    /**
     * Index 0 highlights the left tab and greys the right one. Any other value does the reverse.
     */
    private void switchToIndex(int index) {
        if (index == 0) {
            actionTab.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_left_select"));
            actionTab.setTextColor(getColorRes("color_249dec"));
            gongTab.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_right_normal"));
            gongTab.setTextColor(getColorRes("color_858585"));
        } else {
            actionTab.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_left_normal"));
            actionTab.setTextColor(getColorRes("color_858585"));
            gongTab.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_right_select"));
            gongTab.setTextColor(getColorRes("color_249dec"));
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_action_gong_layout"), null);
        bindTabs(view);
        return view;
    }


    protected PayRecordPresenter createActionPresenter() {
        // Passes this dialog as the view, which IPayRecordDialogView allows.
        return new PayRecordPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity)
                .setFullScreen(true);
    }

    @Override
    protected TitleBarLayout initTitleBar(View root) {
        TitleBarLayout mTitleBarLayout = (TitleBarLayout) findViewByName(root, "tbl_account_layout");
        mTitleBarLayout.setTitleLayoutBackground(getColorRes("transparent"));
        mTitleBarLayout.setTitle(getStringRes("main_activity_sdk_action"));
        mTitleBarLayout.setTitleColor(getColorRes("white"));
        mTitleBarLayout.setIsLeftBackView(false);
        mTitleBarLayout.setLeftImage(0);
        mTitleBarLayout.setRightImage(0);

        mTitleBarLayout.setBottomLineStyle(false, 0, 0);
        mTitleBarLayout.setRightImage(0);
        mTitleBarLayout.setRightText(getStringRes("main_activity_sdk_close"), getColorRes("white"));
        mTitleBarLayout.setRightTextClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissAll();

            }
        });
        return null;
    }

    @Override
    public void loadData() {

    }
}
