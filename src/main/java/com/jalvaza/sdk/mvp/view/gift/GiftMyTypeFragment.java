/*
 * Shows the user's own items under two tabs, received gifts and GiftMyWashFragment, in one
 * container that the tab buttons switch. createContentView inflates the layout and wires the
 * buttons, and onViewCreated fills the container with the received-gifts list. Each click attaches
 * its child, creating it on first use, then recolors both tabs through switchToIndex. It is shown
 * full screen and has no title bar of its own.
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
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class GiftMyTypeFragment extends BaseMultipleDialogView<PayRecordPresenter> implements
        IPayRecordDialogView {
    /**
     * Left and right halves of a segmented tab; switchToIndex swaps their drawables and text
     * colors together.
     */
    private Button btnMyGet;
    private Button btnMyWash;
    /**
     * Set in onViewCreated and reused by later clicks of the first tab.
     */
    private GiftMyGetFragment myGetFragment;
    /**
     * Stays null until the second tab is first clicked.
     */
    private GiftMyWashFragment myWashFragment;

    @Override
    public void loadData() {

    }

    @Override
    protected BasePresenter createPresenter() {

        // Built by createPayRecordPresenter, which a subclass can override to change the
        // presenter.
        return createPayRecordPresenter();
    }

    public static GiftMyTypeFragment newInstance() {
        return new GiftMyTypeFragment();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater mInflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {

        View view = mInflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_gift_my_layout"),
                null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myGetFragment = GiftMyGetFragment.newInstance();
        // The received-gifts list is shown first; the tabs are not recolored here, so they keep
        // their layout look until a click.
        replaceFragment("sdk_gift_my_container", myGetFragment);
    }

    private void initViews(View view){
        btnMyGet = (Button)findViewByName(view,"gift_bntMyGet");
        btnMyGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击跳转我的礼包
                if(myGetFragment == null){
                    myGetFragment = GiftMyGetFragment.newInstance();
                }
                attachFragment("sdk_gift_my_container", myGetFragment);
                switchToIndex(0);
            }
        });
        btnMyWash = (Button)findViewByName(view,"gift_bntMyWash");
        btnMyWash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击跳转我的折扣券
                if(myWashFragment == null){
                    myWashFragment = GiftMyWashFragment.newInstance();
                }
                attachFragment("sdk_gift_my_container", myWashFragment);
                switchToIndex(1);
            }
        });
    }

    /**
     * Index 0 selects the left tab (select drawable, blue text) and unselects the right one; every
     * other index does the opposite, and drawables are looked up by name on each call.
     */
    private void switchToIndex(int index) {
        if (index == 0) {
            btnMyGet.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_left_select"));
            btnMyGet.setTextColor(getColorRes("color_249dec"));
            btnMyWash.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_right_normal"));
            btnMyWash.setTextColor(getColorRes("color_858585"));
        } else {
            btnMyGet.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_left_normal"));
            btnMyGet.setTextColor(getColorRes("color_858585"));
            btnMyWash.setBackgroundResource(ResourceUtils.getResourceId(activity, "drawable", "app_tab_right_select"));
            btnMyWash.setTextColor(getColorRes("color_249dec"));
        }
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
        // No title bar here; GiftDialog, which hosts this view, shows the title and the close
        // text.
        return null;
    }
}
