/*
 * Holds in Params the public fields a dialog builder fills in. The initial values give a centered,
 * fully opaque dialog that is cancelable, also by touching outside, with dimming on and mWidth at
 * 0.8f.
 */
package com.jalvaza.sdk.dialogbuilder.view;

import android.view.Gravity;
import android.view.View;

import com.jalvaza.sdk.dialogbuilder.SuperDialog;

/**
 * 弹出框控制器，Params 保存 Builder 设置的属性。
 */
public class Controller {

    /**
     * Builder 设置的属性
     */
    public static class Params {
        public int mGravity = Gravity.CENTER;
        public float mAlpha = 1.0f;
        public int mBackgroundColor;
        public int mRadius;
        public boolean mCanceledOnTouchOutside = true;
        public boolean mCancelable = true;
        public float mWidth = 0.8f;
        /**
         * Null until set; no default padding array is created.
         */
        public int[] mPadding;
        public int mAnimStyle;
        public int mItemsBottomMargin;
        public View mAsDropDownAnchor;
        public int x;
        public int y;
        public int mAtLocationGravity = Gravity.NO_GRAVITY;
        public boolean isDimEnabled = true;
        public SuperDialog.DialogConfigurator mConfigDialog;
        /*内容提供者*/
        public Object mProviderContent;
        public View mBodyView;
    }
}
