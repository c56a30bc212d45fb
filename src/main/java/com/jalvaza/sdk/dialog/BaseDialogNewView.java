/*
 * Provides a DialogFragment base for the SDK's MVP screens: each lifecycle step re-reads the
 * screen size and asks the subclass for a presenter, content view, title bar and BaseDialogParams,
 * then onStart turns those params into window size, position, dim, padding and animation through
 * applyWindowAttributes. Data is loaded lazily once the view exists and the fragment is marked
 * visible, using the viewCreated, userVisible and dataLoaded flags. Each dialog this class creates
 * is pushed on the shared DialogStack, which the title bar buttons, the loading dialog and the tab
 * helpers also use. A nested Builder writes fields into Controller.Params and checks their ranges.
 */
package com.jalvaza.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvaza.sdk.dialogbuilder.SuperDialog;
import com.jalvaza.sdk.dialogbuilder.util.DpUtils;
import com.jalvaza.sdk.dialogbuilder.view.Controller;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseLoadingDialog;
import com.jalvaza.sdk.mvp.view.BaseView;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.utils.DecimalUtils;
import com.jalvaza.sdk.utils.DeviceInfoUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Base dialog fragment for the SDK's MVP views. The screen size and params are rebuilt in
 * onAttach, onCreateView, onViewCreated and onStart, so each of those steps replaces the params
 * object that the previous step made. The presenter made in onAttach is kept by the later steps.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract  class BaseDialogNewView<P extends BasePresenter> extends DialogFragment
        implements BaseView{
    /**
     * Created by createPresenter in onAttach; later steps create one only while this is still
     * null, and onDismiss detaches it without clearing the field.
     */
    public P presenter;
    public Activity activity;
    /**
     * Screen width and height in pixels from DeviceInfoUtils, refreshed at onAttach, onCreateView,
     * onViewCreated and onStart; createParamsFromDimen and applyWindowAttributes size the window
     * from them.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * These three flags gate lazyLoad: data loads only when the view exists and the user-visible
     * hint is true, and only once unless forced.
     */
    protected boolean viewCreated;
    protected boolean userVisible;
    protected boolean dataLoaded;

    /**
     * The Dialog built in onCreateDialog, kept so onCreateView can apply the title and
     * outside-touch settings to it again with the params recreated there.
     */
    private Dialog dialog;

    /**
     * Window configuration read by onCreateDialog, onCreateView and applyWindowAttributes;
     * replaced at each lifecycle step by createDialogParams or a default BaseDialogParams, and set
     * to null in onDismiss.
     */
    public BaseDialogParams params;

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++生命周期 Start ++++++++++++++++++++++++++++++++++++++++++++++ */

    public BaseDialogNewView() {
    }

    /**
     * Sets activity and the screen size before createPresenter and createDialogParams run; a null
     * from createDialogParams falls back to a default BaseDialogParams so later steps can read
     * params fields.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        screenWidth = DeviceInfoUtils.getScreenWidth(activity);

        //屏幕高度
        screenHeight = DeviceInfoUtils.getScreenHeight(activity);

        //创建 Presenter
        presenter = createPresenter();

        //创建 DialogParams
        params = createDialogParams();

        if (params == null) {
            params = new BaseDialogParams(activity);
        }

    }

    /**
     * 懒加载数据
     */
    public boolean tryLazyLoad() {
        // Non-forced form, called from both onViewCreated and setUserVisibleHint, so whichever of
        // the two conditions becomes true last triggers the single load.
        return lazyLoad(false);
    }

    /**
     * Example: userVisible and viewCreated true, dataLoaded false, so loadData runs, dataLoaded
     * becomes true and true is returned; a second tryLazyLoad returns false without loading, while
     * lazyLoad(true) loads again. If either precondition is false nothing runs and false is
     * returned.
     */
    public boolean lazyLoad(boolean force) {
        if (userVisible && viewCreated && (!dataLoaded || force)) {
            loadData();
            dataLoaded = true;
            return true;
        }
        return false;
    }

    /**
     * Final so subclasses cannot replace this setup: the dialog gets no title and the
     * outside-touch rule from params, is stored in the dialog field, and this fragment is pushed
     * onto DialogStack so dismissTop and findByClass can reach it.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = super.onCreateDialog(savedInstanceState);

        //是否去除 Dialog 的 title
        if (params != null) {
            // Dialog.requestWindowFeature only works before content is set on the dialog, so the
            // title is removed here, while the dialog is still empty.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置是否在Dialog范围之外点击，关闭Dialog
            dialog.setCanceledOnTouchOutside(params.mCanceledOnTouchOutside);

        }
        // Pushed on every call, whether or not params is null.
        DialogStack.getInstance().push(this);

        return dialog;
    }

    /**
     * Recreates params, and the presenter only if there is none, before inflating, then delegates
     * to createContentView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        screenWidth = DeviceInfoUtils.getScreenWidth(activity);

        //屏幕高度
        screenHeight = DeviceInfoUtils.getScreenHeight(activity);

        //创建 Presenter
        if (presenter == null) {
            presenter = createPresenter();
        }

        //创建 DialogParams
        params = createDialogParams();

        if (params == null) {
            params = new BaseDialogParams(activity);
        }

        //是否去除 Dialog 的 title
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置是否在Dialog范围之外点击，关闭Dialog
            dialog.setCanceledOnTouchOutside(params.mCanceledOnTouchOutside);
        }

        // The subclass builds the view here; onViewCreated then passes that view to initTitleBar.
        return createContentView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        screenWidth = DeviceInfoUtils.getScreenWidth(activity);

        //屏幕高度
        screenHeight = DeviceInfoUtils.getScreenHeight(activity);

        //创建 Presenter
        if (presenter == null) {
            presenter = createPresenter();
        }

        //创建 DialogParams
        params = createDialogParams();

        if (params == null) {
            params = new BaseDialogParams(activity);
        }
        //初始化标题
        initTitleBar(view);
        //采用懒加载形式
        viewCreated = true;
        // viewCreated is set before this call, so loading happens now if the visible hint was
        // already true; otherwise a later setUserVisibleHint(true) triggers it.
        tryLazyLoad();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stores the hint and retries the lazy load; before onViewCreated this only records
        // visibility because viewCreated is still false.
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        tryLazyLoad();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Params are cleared and the presenter is detached from this view; if the dialog starts
        // again, onStart builds new params before applying them.
        super.onDismiss(dialog);
        //清空 params
        this.params = null;
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Runs once the dialog exists, so its window can be configured: params are rebuilt once more,
     * the Back-key rule is set through setCancelable, and applyWindowAttributes applies size,
     * position, dim and animation.
     */
    @Override
    public void onStart() {
        super.onStart();

        activity = getActivity();
        screenWidth = DeviceInfoUtils.getScreenWidth(activity);

        //屏幕高度
        screenHeight = DeviceInfoUtils.getScreenHeight(activity);

        //创建 Presenter
        if (presenter == null) {
            presenter = createPresenter();
        }

        //创建 DialogParams
        params = createDialogParams();

        if (params == null) {
            params = new BaseDialogParams(activity);
        }

        //IOC Dialog 配置
        final Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog, and then no window
        // settings are applied.
        if (null != dialog && params != null) {

            //设置 Dialog 是否可用 Back 键取消
            setCancelable(params.mCancelable);

            //设置 window 属性
            applyWindowAttributes(dialog);
        }
    }

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++生命周期 End ++++++++++++++++++++++++++++++++++++++++++++++ */

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ MVP Start ++++++++++++++++++++++++++++++++++++++++++++++ */
    /**
     * 创建不同的Presenter
     */
    protected abstract P createPresenter();

    /**
     * Called from onViewCreated with the inflated view, after params are rebuilt; this class does
     * not keep the returned title bar.
     */
    protected abstract TitleBarLayout initTitleBar(View view);

    /**
     * 提供简单的、子菜单、Pxx 之间的简单切换方法
     *
     * @param what 标记
     * @param o    数据
     */
    @Override
    public void simpleMethod(int what, Object o) {
        //do nothing
    }


    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ MVP End ++++++++++++++++++++++++++++++++++++++++++++++ */


    /**
     * 基础属性配置
     *
     * @return 配置
     */
    protected abstract BaseDialogParams createDialogParams();


    /**
     * 加工界面所用
     *
     * @param inflater           填充器
     * @param container          容器
     * @param savedInstanceState KV 参数
     * @return View
     */
    public abstract View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Called by lazyLoad, at most once per created view unless lazyLoad(true) is used.
     */
    public abstract void loadData();

    /**
     * 创建带有宽度的 params
     */
    public BaseDialogParams createExactWidthParams(String stringId, String arrayId) {
        // Looks up the dimen named stringId at runtime and truncates its pixel size to int; the
        // height is WRAP_CONTENT (-2), which is non-zero, so applyWindowAttributes takes its
        // exact-size branch. Example: a 300px dimen gives a 300px-wide window with wrapped height.
        float exactWidth = activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dimen", stringId));
        //extend参数备用
        return new BaseDialogParams(activity).setmExactWidth((int) exactWidth)
                .setmExactHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 返回基础的 params，通过参数配置
     *
     * @param baseId dimen id
     */
    public BaseDialogParams createParamsFromDimen(String baseId) {
        // dp_310 is the reference dimen; the requested dimen is combined with it through
        // DecimalUtils.calculate below.
        float baseWidth = activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dimen", "dp_310"));
        float realWidth = activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dimen", baseId));

        // The cast requires calculate to return a Float; the result is stored as mWidth or
        // mHeight, and applyWindowAttributes multiplies mWidth by screenWidth.
        float realWidthMatchParent = (Float) DecimalUtils.calculate(3,
                3, 3, new BigDecimal(realWidth), new BigDecimal(baseWidth));
        BaseDialogParams params = new BaseDialogParams(activity);
        // In landscape the 750-pixel check uses screenHeight, the short side; in portrait it uses
        // screenWidth.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏 短边实际上是屏幕的高度而不是宽度，长边也是屏幕的宽度而不是高度
            if (screenHeight < 750) {
                float realHeight = (Float) DecimalUtils.calculate(3,
                        3, 3,
                        new BigDecimal(baseWidth), new BigDecimal(screenHeight));

                // Exact width is the calculated factor times screenWidth, truncated to int; with
                // WRAP_CONTENT height both exact values are non-zero, so applyWindowAttributes
                // uses them as they are.
                params.setmExactWidth((int) (realHeight * screenWidth));
                params.setmExactHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                float realHeight = (Float) DecimalUtils.calculate(3,
                        3, 3,
                        new BigDecimal(baseWidth), new BigDecimal(screenHeight));

                // No exact sizes are set in this branch; when they are zero, applyWindowAttributes
                // computes width as screenWidth * mWidth and, in landscape, height as screenHeight
                // * mWidth * mHeight.
                params.setmWidth(realWidthMatchParent);
                params.setmHeight(realHeight);
            }
        } else {
            if (screenWidth < 750) {
                float realHeight = (Float) DecimalUtils.calculate(3,
                        3, 3,
                        new BigDecimal(baseWidth), new BigDecimal(screenWidth));

                params.setmExactWidth((int) (realHeight * screenWidth));
                params.setmExactHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                float realHeight = (Float) DecimalUtils.calculate(3,
                        3, 3,
                        new BigDecimal(baseWidth), new BigDecimal(screenWidth));

                // applyWindowAttributes uses the exact sizes only when both are non-zero, so the
                // exact height is set too, as on smaller screens.
                params.setmExactWidth((int) (realHeight * screenWidth));
                params.setmExactHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setmHeight(realWidthMatchParent);
            }
        }
        return params;
    }

    /**
     * Resolves the color by resource name through ResourceUtils and returns its ARGB value, not
     * the resource id.
     */
    public int getColorRes(String stringId) {
        int color = ResourceUtils.getColorResource(activity, stringId);
        return activity.getResources().getColor(color);
    }

    /**
     * Returns the named dimen in pixels, truncated toward zero; for example 18.75px becomes 18.
     */
    public int getDimenPx(String stringId) {
        float dimen = activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dimen", stringId));
        return (int) dimen;
    }

    /**
     * Resolves a string resource by name for the current activity.
     */
    public String getStringRes(String stringId) {
        int resId = ResourceUtils.getStringResource(activity, stringId);
        return activity.getString(resId);
    }

    /**
     * 切换到 MainActivity 当前选中的页面
     *
     * @param fragment
     */
    public void navigateToFragment(Fragment fragment) {
        // Finds the MainActivity dialog on DialogStack; when it is absent nothing happens.
        DialogFragment dialogFragment = DialogStack.getInstance().findByClass(MainActivity.class);
        if (dialogFragment instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) dialogFragment;
            List<Fragment> fragments = mainActivity.getFragments();
            mainActivity.selectTab(fragments.indexOf(fragments.get(mainActivity.selectedIndex)));
        }
    }

    public void addAndShowFragment(Fragment fragment) {
        DialogFragment dialogFragment = DialogStack.getInstance().findByClass(MainActivity.class);
        if (dialogFragment instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) dialogFragment;
            List<Fragment> fragments = mainActivity.getFragments();
            // Appends to the list MainActivity returns, so the new fragment becomes its last tab;
            // indexOf then gives its position (the first occurrence if it was already in the
            // list), which is selected and stored as the pending index.
            fragments.add(fragment);
            int newIndex = fragments.indexOf(fragment);
            mainActivity.selectTab(newIndex);
            mainActivity.setPendingIndex(newIndex);
        }
    }


    /**
     * Looks up the id by name with ResourceUtils, so the view must contain a child whose id
     * resource has that name.
     */
    public View findViewByName(View view, String id) {
        return view.findViewById(ResourceUtils.getResourceId(activity, "id", id));
    }


    public TitleBarLayout setupTitleBar(View view, String titleResName, DialogFragment currentFragment) {
        // The layout must contain a TitleBarLayout with id tbl_account_layout; icons, colors and
        // sizes are looked up by resource name, and title size 18 is passed as a plain number
        // while the other sizes are pixel dimens.
        TitleBarLayout titleLayout = (TitleBarLayout) view.findViewById(ResourceUtils.getResourceId(activity, "id", "tbl_account_layout"));
        titleLayout.setTitleLayoutBackground(getColorRes("white"));
        titleLayout.setIsLeftBackView(false);
        titleLayout.setLeftImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back"));
        titleLayout.setLeftImageIconSize(getDimenPx("dp_18"));
        titleLayout.setRightImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close"));
        titleLayout.setRightImageIconSize(getDimenPx("dp_15"));
        titleLayout.setTitle(titleResName);
        titleLayout.setTitleSize(18);
        titleLayout.setTitleColor(getColorRes("color_249dec"));
        titleLayout.setRightTextColor(getColorRes("color_858585"));
        titleLayout.setRightTextSize(getDimenPx("dp_12"));
        titleLayout.setBottomLineStyle(true, getDimenPx("dp_2"), getColorRes("color_249dec"));
        //关闭顶层对话框
        titleLayout.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the top dialog on DialogStack, which is another dialog than this one
                // if one was pushed later; the back button below does the same.
                DialogStack.getInstance().dismissTop();
            }
        });

        //关闭顶层对话框
        titleLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissTop();
            }
        });
        return titleLayout;
    }

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ Window 属性配置 Start ++++++++++++++++++++++++++++++++++++++++++++++ */

    private void applyWindowAttributes(Dialog dialog) {

        // Retrieve the Window from the Dialog
        Window window = dialog.getWindow();

        if (window != null) {

            // Hides the status bar while this dialog's decor view is visible.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            //Set backgroundDrawableResId
            if (params.dialogWindowBgResId != 0) {
                //设置Window背景
                window.setBackgroundDrawableResource(params.dialogWindowBgResId);
            } else {
                // Without a configured background the default dialog frame is replaced by a
                // transparent one, so only the content view is drawn.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }

            WindowManager.LayoutParams lp = window.getAttributes();

            // Full screen sizes the window to the device screen in every case; only a MainActivity
            // dialog in landscape also sets FLAG_FULLSCREEN.
            if (params.fullScreen) {

                if (this instanceof MainActivity) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        lp.width = DeviceInfoUtils.getScreenWidth(activity);
                        lp.height = DeviceInfoUtils.getScreenHeight(activity);
                    } else {

                        lp.width = DeviceInfoUtils.getScreenWidth(activity);
                        lp.height = DeviceInfoUtils.getScreenHeight(activity);
                        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                } else {
                    lp.width = DeviceInfoUtils.getScreenWidth(activity);
                    lp.height = DeviceInfoUtils.getScreenHeight(activity);
                }

            } else {
                //按照自定义规则设置宽高
                //Set width
                if (params.mExactWidth != 0 && params.mExactHeight != 0) {
                    // Exact sizes apply only if both are non-zero; WRAP_CONTENT (-2) and
                    // MATCH_PARENT (-1) count as set. Example: 600 and -2 give a 600px-wide window
                    // with wrapped height.
                    lp.width = params.mExactWidth;
                    lp.height = params.mExactHeight;

                } else {
                    // Fraction form, with height as a ratio of the width: screenWidth 1080, mWidth
                    // 0.8 and mHeight 0.5 give 864 by 432 in portrait; on a 1920 by 1080 landscape
                    // screen they give 1536 by 432, since height then uses screenHeight.
                    lp.width = (int) (screenWidth * params.mWidth);
                    lp.height = (int) (screenWidth * params.mWidth * params.mHeight);
                    //横屏时按屏幕高度计算高度
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        lp.height = (int) (screenHeight * params.mWidth * params.mHeight);
                    }
                }

            }

            //Set dimAmount
            if (0 <= params.mDimAmount && params.mDimAmount <= 1) {
                // Values outside 0 to 1 are ignored, leaving the window's current dim amount.
                window.setDimAmount(params.mDimAmount);
            }

            //Set show to a view's location
            if (params.mAsDropDownAnchor != null) {
                // Anchored mode places the window's top-left just below the anchor: an anchor at y
                // 300 that is 100 tall, with params.y 10 and a 60px status bar, gives lp.y 350;
                // lp.x is the anchor's left plus params.x.
                final View anchor = params.mAsDropDownAnchor;
                lp.gravity = Gravity.START | Gravity.TOP;

                //anchor的高度
                final int offset = (anchor.getHeight());
                final int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                final int x = location[0];
                final int y = location[1];
                lp.x = x + params.x;
                lp.y = y + offset + params.y - DeviceInfoUtils.getStatusBarHeight();
            } else if (params.mAtLocationGravity != Gravity.NO_GRAVITY) {
                // An explicit location gravity uses params.x and params.y as offsets, with y also
                // reduced by the status bar height; otherwise plain mGravity applies.
                lp.gravity = params.mAtLocationGravity;
                lp.x = params.x;
                lp.y = params.y - DeviceInfoUtils.getStatusBarHeight();
            } else {
                //Set gravity
                lp.gravity = params.mGravity;
            }

            //Set padding
            if (params.mPadding != null) {
                final int[] padding = params.mPadding;
                // Padding forces the width to MATCH_PARENT, overriding any size set above, and
                // pads the decor view with the four dp values converted to pixels in left, top,
                // right, bottom order.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.getDecorView().setPadding(
                        DpUtils.dp2px(padding[0]),
                        DpUtils.dp2px(padding[1]),
                        DpUtils.dp2px(padding[2]),
                        DpUtils.dp2px(padding[3]));
            }

            //Set animationStyle
            if (params.mAnimStyle != 0) {
                window.setWindowAnimations(params.mAnimStyle);
            }

            //Set dimEnabled
            if (params.isDimEnabled) {
                // FLAG_DIM_BEHIND is always set or cleared explicitly, so the dim amount above is
                // visible only when isDimEnabled is true.
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            // Writes lp back to the window so the size, gravity and offsets apply; it must stay
            // after every change to lp above.
            window.setAttributes(lp);
        }
    }


    /**=========================================Loading 框===========================================**/
    public BaseLoadingDialog loadingDialog;

    /**
     * Each call dismisses the previous loading dialog, then creates and shows a new one.
     */
    @Override
    public void showLoading() {
        // Hiding first keeps at most one loading dialog from this view on screen; showing uses the
        // activity's fragment manager, so the fragment must be attached.
        hideLoading();
        loadingDialog = BaseLoadingDialog.newInstance();
        loadingDialog.show(activity.getFragmentManager(), "BaseLoadingDialog");
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            // Removed from DialogStack as well as dismissed; both calls allow state loss, so they
            // do not throw after the activity saved its state.
            DialogStack.getInstance().dismissFragmentAllowingStateLoss(loadingDialog);
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Replaces DialogFragment.show with a commitAllowingStateLoss transaction, so showing
        // after onSaveInstanceState does not throw, though the add may be lost if state is later
        // restored.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 弹出框基础 Builder
     *
     * @param <T>
     */
    public static class Builder<T extends Builder> implements Serializable {

        /**
         * Target of every setter; each setter returns this cast to T so subclass builders can keep
         * chaining their own methods.
         */
        protected Controller.Params mParams;

        Builder(Activity activity) {
        }

        public T setGravity(int mGravity) {
            mParams.mGravity = mGravity;
            return (T) this;
        }

        public T setAlpha(@FloatRange(from = 0.0f, to = 1.0f) float mAlpha) {
            mParams.mAlpha = mAlpha;
            return (T) this;
        }

        public T setBackgroundColor(@ColorInt int mBackgroundColor) {
            mParams.mBackgroundColor = mBackgroundColor;
            return (T) this;
        }

        public T setRadius(int mRadius) {
            mParams.mRadius = mRadius;
            return (T) this;
        }

        public T setCanceledOnTouchOutside(boolean mCanceledOnTouchOutside) {
            mParams.mCanceledOnTouchOutside = mCanceledOnTouchOutside;
            return (T) this;
        }

        public T setCancelable(boolean mCancelable) {
            mParams.mCancelable = mCancelable;
            return (T) this;
        }

        public T setWidth(@FloatRange(from = 0.0f, to = 1.0f) float mWidth) {
            mParams.mWidth = mWidth;
            return (T) this;
        }

        /**
         * Set to show padding
         */
        public T setPadding(int left, int top, int right, int bottom) {
            // Stored as given, in left, top, right, bottom order.
            mParams.mPadding = new int[]{left, top, right, bottom};
            return (T) this;
        }

        public T setWindowAnimations(int mAnimStyle) {
            mParams.mAnimStyle = mAnimStyle;
            return (T) this;
        }

        public T setItemsBottomMargin(int mItemsBottomMargin) {
            mParams.mItemsBottomMargin = mItemsBottomMargin;
            return (T) this;
        }

        public T setShowAsDropDown(View mAsDropDownAnchor) {
            mParams.mAsDropDownAnchor = mAsDropDownAnchor;
            return (T) this;
        }

        public T setShowAsDropDown(View mAsDropDownAnchor, int x, int y) {
            mParams.mAsDropDownAnchor = mAsDropDownAnchor;
            mParams.x = x;
            mParams.y = y;
            return (T) this;
        }

        public T setShowAtLocation(int gravity, int x, int y) {

            // Gravity values of zero or below become START|TOP, so Gravity.NO_GRAVITY (0) never
            // reaches mAtLocationGravity through this method.
            if (gravity <= 0) {
                gravity = Gravity.START | Gravity.TOP;
            }

            mParams.mAtLocationGravity = gravity;
            mParams.x = x;
            mParams.y = y;
            return (T) this;
        }

        public T setDimEnabled(boolean isDimEnabled) {
            mParams.isDimEnabled = isDimEnabled;
            return (T) this;
        }

        /**
         * 自定义 Dialog 配置
         *
         * @param configDialog open interface
         * @return Builder
         */
        public T setConfigDialog(SuperDialog.DialogConfigurator configDialog) {
            mParams.mConfigDialog = configDialog;
            return (T) this;
        }

        /**
         * check4Builder
         */
        void checkBuilderParams() {

            // Checks run in order and the first failure throws: content is required (provider
            // content or a body view), then alpha and width must each lie in 0.0 to 1.0; for
            // example width 1.2 with valid content and alpha fails with the width message.
            if (mParams.mProviderContent == null && mParams.mBodyView == null) {
                throw new IllegalArgumentException("message is empty, please set");
            } else if (mParams.mAlpha < 0.0F || mParams.mAlpha > 1.0F) {
                throw new IllegalArgumentException("alpha is 0.0 to 1.0, please setAlpha");
            } else if (mParams.mWidth < 0.0F || mParams.mWidth > 1.0F) {
                throw new IllegalArgumentException("width is 0.0 to 1.0, please setWidth");
            }
        }
    }

    /*+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ Window 属性配置 End ++++++++++++++++++++++++++++++++++++++++++++++ */
}
