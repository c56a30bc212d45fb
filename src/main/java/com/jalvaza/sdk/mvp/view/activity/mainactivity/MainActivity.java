/*
 * Builds the SDK's bottom-anchored main panel: a content container with five tabs (home, action,
 * gift, service, mine) whose pages are dialog fragments, each created on its first tap and kept in
 * a list. setupViews sizes the panel by orientation, wires the tab buttons to tabClickListener and
 * opens the home tab. highlightTab restores the previous tab's look, colors the new one, and
 * either creates that tab's fragment or calls selectTab. selectTab adds or resumes the target and
 * lets switchFragment hide the shown page and show the target, all in the child fragment manager.
 * The Back key and a tap on the click area close every dialog in DialogStack, and pausing
 * dismisses this panel through it.
 */
package com.jalvaza.sdk.mvp.view.activity.mainactivity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.gift.GiftDialog;
import com.jalvaza.sdk.mvp.view.home.HomeDialog;
import com.jalvaza.sdk.mvp.view.service.ServiceDialog;
import com.jalvaza.sdk.mvp.view.strategy.ActionDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserCenterDialog;
import com.jalvaza.sdk.utils.DeviceInfoUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 主界面
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MainActivity extends BaseDialogNewView<BasePresenter> {

    /**
     * Index in fragments last passed to selectTab from highlightTab; it is set for every tab
     * except the first opening of home, which goes in with replace instead.
     */
    public int selectedIndex;
    private int pendingIndex;
    /**
     * The tab button currently drawn as selected. highlightTab reads it to restore that button's
     * normal look, so it must still point at the old tab whenever highlightTab runs.
     */
    private View selectedView;
    /*tab*/
    private ImageView homeImage, actionImage, giftImage, serviceImage, mineImage;
    private TextView homeText, actionText, giftText, serviceText, mineText;
    /**
     * Message badge on the tab row, shown or hidden by setMsgSignVisible.
     */
    private TextView msgSignText;

    /* Fragment */
    private HomeDialog homeDialog;
    private ActionDialog actionDialog;
    private GiftDialog giftDialog;
    private ServiceDialog serviceDialog;
    private UserCenterDialog userCenterDialog;

    /**
     * Tab fragments in the order they were first opened, not in tab order; selectTab and
     * switchFragment work on indexes into this list. Example: home is added first at 0; tapping
     * gift, then action, gives gift 1 and action 2.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /*当前选中的Fragment*/
    private int currentIndex = 0;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is resolved by name through ResourceUtils, and setupViews must run before the
        // view is returned so the tab views and badge are bound.
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_main_activity_layout"), null);
        setupViews(view);
        return view;
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setupViews(View view) {
        LewanSDK.getInstance().showSpiritMenu(getActivity());
        View mainRoot = findViewByName(view, "main_activityRoot");
        View clickRoot = findViewByName(view, "clickMainRoot");
        // Portrait: both roots get the full width and half of DeviceInfoUtils.getResourceHeight as
        // their height, e.g. 1920 gives 960 px. Landscape: both get that full value as width and
        // fill the height. In portrait both views share one params object.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceInfoUtils.getResourceHeight(getActivity()) / 2);
            mainRoot.setLayoutParams(params);
            clickRoot.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfoUtils.getResourceHeight(getActivity()),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mainRoot.setLayoutParams(params);
            clickRoot.setLayoutParams(new LinearLayout.LayoutParams(DeviceInfoUtils.getResourceHeight(getActivity()),
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Tapping clickRoot, sized like mainRoot, closes every dialog on DialogStack.
        clickRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissAll();
            }
        });
        // Each tab button's tag is the key highlightTab matches on. A tag matching none of the
        // five strings gets no highlight and no page change.
        View btnHome = findViewByName(view, "sdk_home");
        btnHome.setTag("bntHomeItem");
        btnHome.setOnClickListener(tabClickListener);

        View btnAction = findViewByName(view, "sdk_action");
        btnAction.setTag("bntActionItem");
        btnAction.setOnClickListener(tabClickListener);

        View btnGift = findViewByName(view, "sdk_gift");
        btnGift.setTag("bntGiftItem");
        btnGift.setOnClickListener(tabClickListener);

        View btnService = findViewByName(view, "sdk_service");
        btnService.setTag("bntServiceItem");
        btnService.setOnClickListener(tabClickListener);

        View btnMine = findViewByName(view, "sdk_mine");
        btnMine.setTag("bntMineItem");
        btnMine.setOnClickListener(tabClickListener);

        homeText = (TextView) findViewByName(view, "sdk_home_text");
        actionText = (TextView) findViewByName(view, "sdk_action_text");
        giftText = (TextView) findViewByName(view, "sdk_gift_text");
        serviceText = (TextView) findViewByName(view, "sdk_service_text");
        mineText = (TextView) findViewByName(view, "sdk_mine_text");

        msgSignText = (TextView) findViewByName(view, "sdk_msg_sign");

        homeImage = (ImageView) findViewByName(view, "sdk_home_img");
        actionImage = (ImageView) findViewByName(view, "sdk_action_img");
        giftImage = (ImageView) findViewByName(view, "sdk_gift_img");
        serviceImage = (ImageView) findViewByName(view, "sdk_service_img");
        mineImage = (ImageView) findViewByName(view, "sdk_mine_img");

        int msgNumber;
        // The badge count is cached per user, under a key built from the stored uid; when no value
        // is cached it reads as 0 and the badge stays hidden.
        String uid = PreferenceUtils.getString(activity, "key_user_uid");
        msgNumber = PreferenceUtils.getInt(activity, "key_cache_lewan_size_mesage=" + uid, 0);
        setMsgSignVisible(msgNumber > 0);

        // selectedView must be set before the first highlightTab call, which dereferences it.
        // Pointing it at home means home is first reset to normal, then drawn pressed and its page
        // created.
        selectedView = btnHome;
        highlightTab(btnHome);
    }


    /**
     * highlightTab runs before selectedView is updated because it uses selectedView as the tab to
     * un-highlight.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            highlightTab(v);
            selectedView = v;// 设置当前选中的按钮视图
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void highlightTab(View btn) {
        // Step one: give the previously selected tab, found by its tag, its normal icon and gray
        // text.
        if (selectedView.getTag() != null) {// 当前选中的按钮不为空，设置文字和图片未选中
            String selectTag = (String) selectedView.getTag();
            if (TextUtils.equals(selectTag, "bntHomeItem")) {
                homeImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_home_img_normal"));
                homeText.setTextColor(getColorRes("color_aaaaaa"));
            } else if (TextUtils.equals(selectTag, "bntActionItem")) {
                actionImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_action_img_normal"));
                actionText.setTextColor(getColorRes("color_aaaaaa"));
            } else if (TextUtils.equals(selectTag, "bntGiftItem")) {
                giftImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_gift_img_normal"));
                giftText.setTextColor(getColorRes("color_aaaaaa"));
            } else if (TextUtils.equals(selectTag, "bntServiceItem")) {
                serviceImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_service_normal"));
                serviceText.setTextColor(getColorRes("color_aaaaaa"));
            } else if (TextUtils.equals(selectTag, "bntMineItem")) {
                mineImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_mine_img_normal"));
                mineText.setTextColor(getColorRes("color_aaaaaa"));
            }
        }
        /* 绘制当前按钮的文字和图片效果 */
        if (btn == null || btn.getTag() == null)
            return;
        // Step two: draw the new tab pressed and open its page. Each tab's fragment is created at
        // most once; later taps look up its index and call selectTab.
        String tag = (String) btn.getTag();
        if (TextUtils.equals(tag, "bntHomeItem")) {
            homeImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_home_img_pressed"));
            homeText.setTextColor(getColorRes("color_249dec"));
            // The first home page goes in with replace, not selectTab, so currentIndex stays 0,
            // which matches home's index as the first fragment added.
            if (homeDialog == null) {
                homeDialog = HomeDialog.newInstance();
                fragments.add(homeDialog);
                FragmentTransaction transaction = newFragmentTransaction();
                transaction.replace(ResourceUtils.getResourceId(getActivity(), "id", "main_activity_container"), homeDialog);
                transaction.commitAllowingStateLoss();
            } else {
                selectTab(selectedIndex = fragments.indexOf(homeDialog));
            }
        } else if (TextUtils.equals(tag, "bntActionItem")) {
            actionImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_action_img_pressed"));
            actionText.setTextColor(getColorRes("color_249dec"));
            // A new fragment is appended, so indexOf returns the last index; selectTab then adds
            // it to the container and hides the page shown before it.
            if (actionDialog == null) {
                actionDialog = ActionDialog.newInstance();
                fragments.add(actionDialog);
                selectTab(selectedIndex = fragments.indexOf(actionDialog));
            } else {
                selectTab(selectedIndex = fragments.indexOf(actionDialog));
            }
        } else if (TextUtils.equals(tag, "bntGiftItem")) {
            giftImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_gift_img_pressed"));
            giftText.setTextColor(getColorRes("color_249dec"));
            if (giftDialog == null) {
                giftDialog = GiftDialog.newInstance();
                fragments.add(giftDialog);
                selectTab(selectedIndex = fragments.indexOf(giftDialog));
            } else {
                selectTab(selectedIndex = fragments.indexOf(giftDialog));
            }
        } else if (TextUtils.equals(tag, "bntServiceItem")) {// 服务
            serviceImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_service_presse"));
            serviceText.setTextColor(getColorRes("color_249dec"));
            if (serviceDialog == null) {
                serviceDialog = ServiceDialog.newInstance();
                fragments.add(serviceDialog);
                selectTab(selectedIndex = fragments.indexOf(serviceDialog));
            } else {
                selectTab(selectedIndex = fragments.indexOf(serviceDialog));
            }
        } else if (TextUtils.equals(tag, "bntMineItem")) {// 我的
            mineImage.setBackgroundResource(ResourceUtils.getDrawableResource(getActivity(), "sdk_mine_img_pressed"));
            mineText.setTextColor(getColorRes("color_249dec"));
            if (userCenterDialog == null) {
                userCenterDialog = UserCenterDialog.newInstance();
                fragments.add(userCenterDialog);
                selectTab(selectedIndex = fragments.indexOf(userCenterDialog));
            } else {
                selectTab(selectedIndex = fragments.indexOf(userCenterDialog));
            }
        }
    }

    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }

    /**
     * Returns the list itself, not a copy, so a caller that adds or removes entries shifts the
     * indexes selectTab relies on.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Does nothing when index already equals currentIndex. Otherwise a fragment already added is
     * resumed by calling onResume directly, and a new one is added to the container.
     * switchFragment commits its own hide/show transaction before this method commits the add. An
     * index outside fragments throws IndexOutOfBoundsException from fragments.get.
     */
    public void selectTab(int index) {
        if (currentIndex == index) return;
        Fragment to = fragments.get(index);
        FragmentTransaction transaction = newFragmentTransaction();
        if (to.isAdded()) {
            to.onResume();
        } else {
            transaction.add(ResourceUtils.getResourceId(getActivity(), "id", "main_activity_container"), to);
        }
        switchFragment(index);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides the page at currentIndex, shows the target, and only then records the target as
     * current. Allowing state loss keeps the commit from throwing after the state has been saved.
     */
    private void switchFragment(int navigationIndex) {
        FragmentTransaction transaction = newFragmentTransaction();
        if (currentIndex != navigationIndex) {
            transaction.hide(fragments.get(currentIndex));
            transaction.show(fragments.get(navigationIndex));
            transaction.commitAllowingStateLoss();
            currentIndex = navigationIndex;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or its key listener would
        // not receive the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Back is consumed, and it closes every dialog; its key-up
                // and all other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    DialogStack.getInstance().dismissAll();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause dismisses this panel through DialogStack.dismissFragment.
        DialogStack.getInstance().dismissFragment(MainActivity.this);
    }

    public void setMsgSignVisible(boolean visible) {
        if (visible) {
            msgSignText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so the tab row
            // does not shift when the badge toggles.
            msgSignText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Full screen, anchored to the bottom, with a dim amount of 0 so the screen behind is not
        // darkened; the enter and exit animation comes from the named style.
        return new BaseDialogParams(getActivity())
                .setFullScreen(true)
                .setmGravity(Gravity.BOTTOM)
                .setmDimAmount(0.0f)
                .setmAnimStyle(ResourceUtils.getResourceId(activity, "style", "anim_main_activity"));
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        return null;
    }

    /**
     * Uses the child fragment manager, so the tab pages live inside this dialog fragment. Each
     * call starts a fresh transaction that must be committed.
     */
    private final FragmentTransaction newFragmentTransaction() {
        return getChildFragmentManager().beginTransaction();
    }
}
