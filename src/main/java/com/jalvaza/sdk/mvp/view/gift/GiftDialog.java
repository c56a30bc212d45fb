/*
 * Hosts the gift screen as a full-screen dialog whose body is one container that two tab buttons
 * switch between the all-gifts list and the user's own gifts. createContentView inflates the
 * layout and wires the buttons, and onViewCreated puts the all-gifts list into the container. Each
 * button click attaches its child view, creating it on first use, then recolors both buttons
 * through switchToIndex. The title bar is transparent and has a close text that dismisses every
 * dialog on the DialogStack.
 */
package com.jalvaza.sdk.mvp.view.gift;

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

public class GiftDialog extends BaseMultipleDialogView<PayRecordPresenter> implements
        IPayRecordDialogView {

    /**
     * Tab buttons; switchToIndex recolors both together so only one looks selected.
     */
    private Button btnList;
    private Button btnMine;
    /**
     * Set in onViewCreated and reused on each later click of the list tab.
     */
    private GiftAllTypeListFragment allTypeFragment;
    /**
     * Stays null until the mine tab is first clicked, then is reused.
     */
    private GiftMyTypeFragment myTypeFragment;

    @Override
    public void loadData() {

    }

    @Override
    protected BasePresenter createPresenter() {

        // Built through createPayRecordPresenter, so a subclass can override that factory to
        // change the presenter.
        return createPayRecordPresenter();
    }

    public static GiftDialog newInstance() {
        return new GiftDialog();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allTypeFragment = GiftAllTypeListFragment.newInstance();

        // The all-gifts list is shown first; no tab is recolored here, so both buttons keep their
        // layout colors until the first click.
        replaceFragment("sdk_gift_main_container", allTypeFragment);
    }

    private void initViews(View view){
        btnList = (Button) findViewByName(view,"gift_bntList");
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击跳转全部礼包列表
                if(allTypeFragment == null){
                    allTypeFragment = GiftAllTypeListFragment.newInstance();
                }
                attachFragment("sdk_gift_main_container", allTypeFragment);
                switchToIndex(0);
            }
        });
        btnMine = (Button)findViewByName(view,"gift_bntMine");
        btnMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击跳转我的礼包
                if(myTypeFragment == null){
                    myTypeFragment = GiftMyTypeFragment.newInstance();
                }
                attachFragment("sdk_gift_main_container", myTypeFragment);
                switchToIndex(1);
            }
        });
    }

    /**
     * Index 0 gives the list tab a white background and black text and greys the mine tab; every
     * other value, not only 1, does the reverse.
     */
    private void switchToIndex(int index) {
        if (index == 0) {
            btnList.setBackgroundColor(getColorRes("white"));
            btnList.setTextColor(getColorRes("TextColorBlack"));
            btnMine.setBackgroundColor(getColorRes("light_gary_white"));
            btnMine.setTextColor(getColorRes("color_858585"));
        } else {
            btnMine.setBackgroundColor(getColorRes("white"));
            btnMine.setTextColor(getColorRes("TextColorBlack"));
            btnList.setBackgroundColor(getColorRes("light_gary_white"));
            btnList.setTextColor(getColorRes("color_858585"));
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater mInflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {

        // Inflated without a parent; initViews must run on the new view before it is returned so
        // that both buttons have listeners.
        View view = mInflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_giftlist_mine_layout"), null);
        initViews(view);
        return view;
    }

    protected PayRecordPresenter createPayRecordPresenter() {

        return new PayRecordPresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        // Styles the bar with a transparent background, a white title, no back arrow, no images,
        // no bottom line, and a white close text on the right.
        TitleBarLayout tb_costing_account_layout = (TitleBarLayout) findViewByName(view, "tbl_account_layout");
        tb_costing_account_layout.setTitleLayoutBackground(getColorRes("transparent"));
        tb_costing_account_layout.setTitle(getStringRes("main_activity_sdk_gift"));
        tb_costing_account_layout.setTitleColor(getColorRes("white"));
        tb_costing_account_layout.setIsLeftBackView(false);
        tb_costing_account_layout.setLeftImage(0);

        tb_costing_account_layout.setRightImage(0);

        tb_costing_account_layout.setBottomLineStyle(false, 0, 0);
        tb_costing_account_layout.setRightImage(0);
        tb_costing_account_layout.setRightText(getStringRes("main_activity_sdk_close"),
                getColorRes("white"));
        tb_costing_account_layout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses every dialog on the stack, not only this one, so anything
                // opened from the gift screen goes too.
                DialogStack.getInstance().dismissAll();
            }
        });
        return null;
    }
}
