/*
 * Holds dialog window settings as public fields with defaults, plus setters that return this so
 * they can be chained. With no setters called, the width is 0.8 of the screen width and the height
 * equals the width. The exact pixel sizes, the padding and the anchor fields replace these ratios
 * as their field notes describe.
 */
package com.jalvaza.sdk.mvp.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

/**
 * 弹出框基础属性配置，由 BaseDialogNewView 在 onStart 时应用到 Window。
 * 什么都不设置时，弹框居中显示，宽为屏幕宽的 0.8，高与宽相同（横屏时为屏幕高的 0.8）。
 */
public class BaseDialogParams {

    /*点击弹框外部是否关闭*/
    public boolean mCanceledOnTouchOutside = true;
    /*Back 键是否可取消*/
    public boolean mCancelable = true;
    /*Window 背景资源，0 为透明*/
    public int dialogWindowBgResId;
    /*是否全屏*/
    public boolean fullScreen;
    /*精确宽高(px)，两者都不为 0 时才使用，-2 为 WRAP_CONTENT*/
    public int mExactWidth;
    /**
     * Used only together with mExactWidth. If either is 0, both are ignored and the ratios apply.
     */
    public int mExactHeight;
    /*宽为屏幕宽的比例，高为宽的比例*/
    public float mWidth = 0.8f;
    /**
     * Ratio of the computed width, not of the screen. For example, on a 1080 px wide screen the
     * width is 864 and a 1.0 ratio gives a height of 864.
     */
    public float mHeight = 1.0f;
    /*背景变暗程度，只在 0~1 之间生效，默认不修改*/
    public float mDimAmount = -1f;
    /*显示在某个 View 下方*/
    public View mAsDropDownAnchor;
    /**
     * Offsets used with mAsDropDownAnchor or mAtLocationGravity.
     */
    public int x;
    public int y;
    /*显示在指定位置，NO_GRAVITY 表示不使用*/
    public int mAtLocationGravity = Gravity.NO_GRAVITY;
    /*Window 的 gravity*/
    public int mGravity = Gravity.CENTER;
    /*Window 内边距(dp)，不为 null 时宽度为 MATCH_PARENT*/
    public int[] mPadding;
    /*Window 动画，0 为无*/
    public int mAnimStyle;
    /*是否背景变暗*/
    public boolean isDimEnabled = true;

    /**
     * Every default comes from the field initializers, so the object is ready to use right after
     * construction.
     */
    public BaseDialogParams(Activity activity) {
    }

    public BaseDialogParams setmCanceledOnTouchOutside(boolean mCanceledOnTouchOutside) {
        this.mCanceledOnTouchOutside = mCanceledOnTouchOutside;
        return this;
    }

    public BaseDialogParams setmCancelable(boolean mCancelable) {
        this.mCancelable = mCancelable;
        return this;
    }

    public BaseDialogParams setDialogWindowBgResId(int dialogWindowBgResId) {
        this.dialogWindowBgResId = dialogWindowBgResId;
        return this;
    }

    public BaseDialogParams setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public BaseDialogParams setmExactWidth(int mExactWidth) {
        this.mExactWidth = mExactWidth;
        return this;
    }

    public BaseDialogParams setmExactHeight(int mExactHeight) {
        this.mExactHeight = mExactHeight;
        return this;
    }

    public BaseDialogParams setmWidth(float mWidth) {
        this.mWidth = mWidth;
        return this;
    }

    public BaseDialogParams setmHeight(float mHeight) {
        this.mHeight = mHeight;
        return this;
    }

    public BaseDialogParams setmDimAmount(float mDimAmount) {
        this.mDimAmount = mDimAmount;
        return this;
    }

    public BaseDialogParams setmGravity(int mGravity) {
        this.mGravity = mGravity;
        return this;
    }

    public BaseDialogParams setmAnimStyle(int mAnimStyle) {
        this.mAnimStyle = mAnimStyle;
        return this;
    }
}
