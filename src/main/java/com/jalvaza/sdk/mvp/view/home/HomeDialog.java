/*
 * Full-screen home dialog with two tabs that share the "sdk_home_container" slot: a rebate page
 * placed when the view is created and an open-server page built on the first tap of the second
 * tab. Each tab button attaches its page and recolours both buttons through switchToIndex. The
 * title bar's right text calls dismissAll on the shared DialogStack.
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
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class HomeDialog extends BaseMultipleDialogView<PayRecordPresenter> implements IPayRecordDialogView {

    /**
     * Gives the presenter this view as its IPayRecordDialogView; createPresenter returns it.
     */
    protected PayRecordPresenter newPresenter() {
        return new PayRecordPresenter(activity, this);
    }

    /**
     * Both pages are kept so tab switches reattach the same instances; openServerFragment stays
     * null until the second tab is first chosen.
     */
    private RebateDialog rebateDialog;
    private OpenServerFragment openServerFragment;
    private Button listButton;
    private Button mineButton;

    public static HomeDialog newInstance() {
        return new HomeDialog();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rebate page is created once the view exists and placed with replaceFragment; the tab
        // buttons later use attachFragment on the same container.
        rebateDialog = RebateDialog.newInstance();
        replaceFragment("sdk_home_container", rebateDialog);
    }

    private void initViews(View view) {

        listButton = (Button) findViewByName(view, "home_bntList");
        listButton.setText(getStringRes("sdk_rebate_top_bar1"));
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rebateDialog is null only before onViewCreated has run.
                if (rebateDialog != null) {
                    attachFragment("sdk_home_container", rebateDialog);
                }
                switchToIndex(0);
            }
        });

        mineButton = (Button) findViewByName(view, "home_bntMine");
        mineButton.setText(getStringRes("sdk_rebate_top_bar2"));
        mineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openServerFragment == null) {
                    openServerFragment = OpenServerFragment.newInstance();
                }

                attachFragment("sdk_home_container", openServerFragment);
                switchToIndex(1);
            }
        });
    }

    /**
     * Index 0 gives the list button a white background and black text and greys the mine button;
     * any other index does the reverse.
     */
    private void switchToIndex(int index) {
        if (index == 0) {
            listButton.setBackgroundColor(getColorRes("white"));
            listButton.setTextColor(getColorRes("TextColorBlack"));
            mineButton.setBackgroundColor(getColorRes("light_gary_white"));
            mineButton.setTextColor(getColorRes("color_858585"));
        } else {
            mineButton.setBackgroundColor(getColorRes("white"));
            mineButton.setTextColor(getColorRes("TextColorBlack"));
            listButton.setBackgroundColor(getColorRes("light_gary_white"));
            listButton.setTextColor(getColorRes("color_858585"));
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater,
                                  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_home_layout"), null);

        initViews(view);

        return view;
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout initTitleBar(View mainView) {

        // The title bar is made transparent with a white title, no back view, images or bottom
        // line, and a white close text on the right.
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewByName(mainView, "tbl_account_layout");
        titleBarLayout.setTitleLayoutBackground(getColorRes("transparent"));

        titleBarLayout.setTitle(getStringRes("main_activity_sdk_home"));
        titleBarLayout.setTitleColor(getColorRes("white"));

        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(0);
        titleBarLayout.setRightImage(0);
        titleBarLayout.setBottomLineStyle(false, 0, 0);

        titleBarLayout.setRightImage(0);
        titleBarLayout.setRightText(getStringRes("main_activity_sdk_close"), getColorRes("white"));
        titleBarLayout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close acts on the whole DialogStack via dismissAll, not only on this dialog.
                DialogStack.getInstance().dismissAll();
            }
        });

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
