/*
 * Full-screen dialog with two tabs that show paged record lists: tab 0 for cost records and tab 1
 * for recharge records. Each list is a CostAndLeCoinRecordRechargeFragment placed in the same
 * container. createContentView inflates the layout and initTabs binds the buttons. onViewCreated
 * then reads the start tab from the arguments, shows its fragment and highlights it with
 * selectTab, which needs the buttons already bound. Tab clicks reuse a fragment kept in its field,
 * and the title bar's close text dismisses every dialog on the DialogStack.
 */
package com.jalvaza.sdk.mvp.view.pay.record;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.dialog.BaseMultipleDialogView;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.gift.PayRecordPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class PayRecordDialog extends BaseMultipleDialogView<PayRecordPresenter> implements IPayRecordDialogView {
    
    private Button gameTabButton, leCoinTabButton;
    private CostAndLeCoinRecordRechargeFragment leCoinFragment, gameFragment;
    /**
     * Start tab from the arguments: 0 picks the cost-record list and its tab, and any other value,
     * e.g. 1 or 2, picks the recharge list and the second tab.
     */
    private int currentType;
    
    @Override
    protected BasePresenter createPresenter() {
        // Both createPresenter and createPayRecordPresenter build the same PayRecordPresenter;
        // subclasses can override createPayRecordPresenter to supply another.
        return createPayRecordPresenter();
    }
    
    /**
     * Stores the starting tab index in the arguments bundle; onViewCreated does nothing when
     * arguments are absent.
     */
    public static PayRecordDialog newInstance(int index) {
        PayRecordDialog dialog = new PayRecordDialog();
        Bundle args = new Bundle();
        args.putInt("currentType", index);
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            currentType = args.getInt("currentType");
            // The start fragment is placed with replaceFragment, while tab clicks use
            // attachFragment with fragments that may already exist.
            if (currentType == 0) {
                gameFragment = CostAndLeCoinRecordRechargeFragment.newInstance(0);
                replaceFragment("sdk_pay_record_container", gameFragment);
            } else {
                leCoinFragment = CostAndLeCoinRecordRechargeFragment.newInstance(1);
                replaceFragment("sdk_pay_record_container", leCoinFragment);
            }
            selectTab(currentType);
        }
    }
    
    /**
     * The tab strip is hidden when the SDK initial info is missing or its hide_lbpay flag is 1;
     * the buttons still get listeners either way.
     */
    private void initTabs(View view) {
        View rootView = view.findViewById(ResourceUtils.getIdResource(activity, "recharge_recordTabRoot"));
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if (initialInfo == null || initialInfo.getHide_lbpay() == 1) {
            rootView.setVisibility(View.GONE);
        }
        gameTabButton = (Button) findViewByName(view, "recharge_recordGame");
        gameTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first click if onViewCreated did not already make it; later
                // clicks attach the same instance.
                if (gameFragment == null) {
                    gameFragment = CostAndLeCoinRecordRechargeFragment.newInstance(0);
                }
                attachFragment("sdk_pay_record_container", gameFragment);
                selectTab(0);
            }
        });
        
        leCoinTabButton = (Button) findViewByName(view, "recharge_recordLeCoin");
        leCoinTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leCoinFragment == null) {
                    leCoinFragment = CostAndLeCoinRecordRechargeFragment.newInstance(1);
                }
                attachFragment("sdk_pay_record_container", leCoinFragment);
                selectTab(1);
            }
        });
    }
    
    /**
     * Position 0 highlights the game tab and any other value the le-coin tab. The chosen tab gets
     * a white background with TextColorBlack text, and the other gets light_gary_white with
     * color_858585.
     */
    private void selectTab(int position) {
        if (position == 0) {
            gameTabButton.setBackgroundColor(getColorRes("white"));
            gameTabButton.setTextColor(getColorRes("TextColorBlack"));
            leCoinTabButton.setBackgroundColor(getColorRes("light_gary_white"));
            leCoinTabButton.setTextColor(getColorRes("color_858585"));
        } else {
            leCoinTabButton.setBackgroundColor(getColorRes("white"));
            leCoinTabButton.setTextColor(getColorRes("TextColorBlack"));
            gameTabButton.setBackgroundColor(getColorRes("light_gary_white"));
            gameTabButton.setTextColor(getColorRes("color_858585"));
            
        }
    }
    
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_recharge_record_layout"), null);
        initTabs(view);
        return view;
    }
    
    protected PayRecordPresenter createPayRecordPresenter() {
        return new PayRecordPresenter(activity, this);
    }
    
    @Override
    protected BaseDialogParams createDialogParams() {
        // Full-screen parameters for the dialog itself; the embedded record fragments return none.
        return new BaseDialogParams(activity).setFullScreen(true);
    }
    
    @Override
    protected TitleBarLayout initTitleBar(View view) {
        TitleBarLayout layout = (TitleBarLayout) findViewByName(view, "tbl_account_layout");
        // The back arrow is drawn as an image; clicking it passes this dialog to
        // navigateToFragment.
        layout.setIsLeftBackView(false);
        layout.setLeftImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        layout.setLeftImageIconSize(getDimenPx("dp_18"));
        layout.setTitleLayoutBackground(getColorRes("transparent"));
        layout.setTitle(getStringRes("recharge_record"));
        layout.setTitleColor(getColorRes("white"));
        layout.setRightImage(0);
        layout.setBottomLineStyle(false, 0, 0);
        layout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToFragment(PayRecordDialog.this);
            }
        });
        layout.setRightText(getStringRes("main_activity_sdk_close"), getColorRes("white"));
        // Close dismisses every dialog held by DialogStack, not only this one.
        layout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissAll();
            }
        });
        
        return layout;
        
    }
    
    /**
     * Empty; each record fragment starts its own loading.
     */
    @Override
    public void loadData() {
        
    }
    
    
}
