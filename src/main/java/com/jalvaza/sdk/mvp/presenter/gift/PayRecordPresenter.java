/*
 * Sets up a tab indicator and view pager for the pay record dialog, linking tab clicks to pages
 * and installing the fragment adapter.
 */
package com.jalvaza.sdk.mvp.presenter.gift;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.jalvaza.sdk.adapter.BaseMultipleFragmentAdapter;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.pay.recordinterface.IPayRecordDialogView;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.viewpagerlib.indicator.TabIndicator;

import java.util.List;

public class PayRecordPresenter extends BasePresenter<IPayRecordDialogView> {

    private Activity activity;

    private IPayRecordDialogView view;

    public PayRecordPresenter(Activity activity, IPayRecordDialogView view) {
        super(activity, view);
        this.activity = activity;
        this.view = view;
    }

    /**
     * Tab position i selects page i, so mainTabList titles and fragmentList pages line up by
     * index.
     */
    public void setupTabs(FragmentManager fragmentManager, final TabIndicator tabIndicator, final ViewPager viewPager, List<Fragment> fragmentList, List<String> mainTabList){
        // Dimensions are looked up by resource name at runtime. getDimension returns pixels as a
        // float, and the cast truncates any fraction.
        tabIndicator.setTabIndicatorHeight((int) activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dimen", "dp_2")));
        tabIndicator.setTabIndicatorTextsize((int) activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dimen", "dp_14")));
        tabIndicator.setViewPagerSwitchSpeed(viewPager, 500);
        tabIndicator.setTabData(viewPager, mainTabList, new TabIndicator.OnTabClickListener() {
            @Override public void onTabClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        // The same title list goes to the adapter, so the indicator and pager share one source of
        // tab names.
        viewPager.setAdapter(new BaseMultipleFragmentAdapter(fragmentManager, fragmentList, mainTabList));
    }
}
