/*
 * Full-screen view with three segmented tabs, each showing a ServerListDialog built with argument
 * 1, 2 or 3 in the "sdk_home_open_server_container" slot. The first list is created and placed
 * with replaceFragment when the view is created. The others are built on the first tap of their
 * button and reattached with attachFragment after that. switchToIndex keeps the button styling in
 * step with the chosen tab.
 */
package com.jalvaza.sdk.mvp.view.home;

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
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class OpenServerFragment extends BaseMultipleDialogView<PayRecordPresenter> implements IPayRecordDialogView {

    /**
     * Gives the presenter this view as its IPayRecordDialogView; createPresenter returns it.
     */
    protected PayRecordPresenter newPresenter() {
        return new PayRecordPresenter(activity, this);
    }

    private Button todayButton;
    private Button beComeButton;
    private Button pastButton;
    /**
     * One list per tab, kept after creation so later taps reattach the same instance; beComeDialog
     * and pastDialog stay null until first used.
     */
    private ServerListDialog todayDialog;
    private ServerListDialog beComeDialog;
    private ServerListDialog pastDialog;


    public static OpenServerFragment newInstance() {
        return new OpenServerFragment();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater,
                                  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Buttons are wired here in createContentView, before onViewCreated places the first list.
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_server_layout"), null);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        // Each button follows the same pattern: build its list once, attach it to the shared
        // container, then restyle the buttons.
        todayButton = (Button) findViewByName(view, "server_bntToday");
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // todayDialog is normally already set by onViewCreated; the check only matters for
                // a tap before that.
                if (todayDialog == null) {
                    todayDialog = ServerListDialog.newInstance(1);
                }

                attachFragment("sdk_home_open_server_container", todayDialog);
                switchToIndex(0);
            }
        });

        beComeButton = (Button) findViewByName(view, "server_bntBeCome");
        beComeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beComeDialog == null) {
                    beComeDialog = ServerListDialog.newInstance(2);
                }

                attachFragment("sdk_home_open_server_container", beComeDialog);
                switchToIndex(1);
            }
        });

        pastButton = (Button) findViewByName(view, "server_bntPast");
        pastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pastDialog == null) {
                    pastDialog = ServerListDialog.newInstance(3);
                }

                attachFragment("sdk_home_open_server_container", pastDialog);
                switchToIndex(2);
            }
        });
    }

    /**
     * Indexes 0, 1 and 2 map to the left, centre and right buttons. The chosen one gets its
     * _select drawable and color_249dec text, the other two their _normal drawable and
     * color_858585; any other index changes nothing.
     */
    private void switchToIndex(int index) {
        switch (index) {
            case 0:
                todayButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_left_select"));
                todayButton.setTextColor(getColorRes("color_249dec"));
                beComeButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_center_normal"));
                beComeButton.setTextColor(getColorRes("color_858585"));
                pastButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_right_normal"));
                pastButton.setTextColor(getColorRes("color_858585"));
                break;
            case 1:
                todayButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_left_normal"));
                todayButton.setTextColor(getColorRes("color_858585"));
                beComeButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_center_select"));
                beComeButton.setTextColor(getColorRes("color_249dec"));
                pastButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_right_normal"));
                pastButton.setTextColor(getColorRes("color_858585"));
                break;
            case 2:
                todayButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_left_normal"));
                todayButton.setTextColor(getColorRes("color_858585"));
                beComeButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_center_normal"));
                beComeButton.setTextColor(getColorRes("color_858585"));
                pastButton.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_right_select"));
                pastButton.setTextColor(getColorRes("color_249dec"));
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new today list is built each time the view is created, so the first tab shows without
        // a tap. switchToIndex is not called here, so the buttons keep the styling the layout
        // gives them.
        todayDialog = ServerListDialog.newInstance(1);
        replaceFragment("sdk_home_open_server_container", todayDialog);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout initTitleBar(View mainView) {
        return null;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void loadData() {

    }

}
