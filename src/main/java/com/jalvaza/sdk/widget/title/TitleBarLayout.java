/*
 * Builds a title bar by inflating a layout into this vertical LinearLayout and keeping references
 * to its left image, title, right text, right image and bottom line. Resources are looked up by
 * name at runtime through ResourceUtils, and the bar height and icon padding are read once from
 * dimension resources in the constructor. Setters change each part directly: images take a
 * resource id where 0 hides them, and icon sizes are fitted into the fixed bar height. The left
 * image has one built-in click handler that prefers a listener from setLeftClickListener and can
 * otherwise close the hosting Activity.
 */
package com.jalvaza.sdk.widget.title;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.utils.ResourceUtils;

/**
 * 对话框顶部标题栏：左侧图片、居中标题、右侧文字与图片、底部分割线
 */
public class TitleBarLayout extends LinearLayout {

    /**
     * Each child reference is resolved once in the constructor, and every setter relies on the
     * inflated layout holding all of these ids.
     */
    private ImageView leftImage;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightImage;
    private View bottomLine;

    /** 标题栏内容高度(px) */
    private int barHeight;
    /** 左右图标的水平内边距(px) */
    private int iconPadding;

    /** 为 true 时左侧按钮在未设置监听时关闭所在的 Activity */
    private boolean isLeftBackView;
    /**
     * Read at click time, so it can be set or replaced after construction without re-registering
     * the handler on leftImage.
     */
    private View.OnClickListener leftClickListener;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the inflated views inside this bar, which is what lets findChild
        // locate them with findViewById on this view.
        LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutResource(context, "jalvaza_lewan_sdk_widget_title_bar"), this, true);
        leftImage = (ImageView) findChild("jalvaza_lewan_sdk_title_left_image");
        titleText = (TextView) findChild("jalvaza_lewan_sdk_title_text");
        rightText = (TextView) findChild("jalvaza_lewan_sdk_title_right_text");
        rightImage = (ImageView) findChild("jalvaza_lewan_sdk_title_right_image");
        bottomLine = findChild("jalvaza_lewan_sdk_title_bottom_line");
        // setIconSize fits every icon into this height.
        barHeight = getResources().getDimensionPixelSize(
                ResourceUtils.getResourceId(context, "dimen", "jalvaza_lewan_sdk_widget_title_height"));
        iconPadding = getResources().getDimensionPixelSize(
                ResourceUtils.getResourceId(context, "dimen", "jalvaza_lewan_sdk_widget_title_icon_padding"));

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener takes priority. The Activity is finished only when no listener is
                // set, isLeftBackView is true, and the view's context is itself an Activity rather
                // than a wrapper around one. In any other case the click does nothing.
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                } else if (isLeftBackView && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * Resolves the id from its resource name, then searches this bar's own subtree.
     */
    private View findChild(String name) {
        return findViewById(ResourceUtils.getIdResource(getContext(), name));
    }

    /** 标题栏背景色 */
    public void setTitleLayoutBackground(int color) {
        setBackgroundColor(color);
    }

    /** 左侧按钮是否作为返回键(关闭所在 Activity) */
    public void setIsLeftBackView(boolean isLeftBackView) {
        this.isLeftBackView = isLeftBackView;
    }

    /** 左侧图片，0 表示不显示 */
    public void setLeftImage(int resId) {
        setImage(leftImage, resId);
    }

    /** 左侧图片大小(px) */
    public void setLeftImageIconSize(int size) {
        setIconSize(leftImage, size);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
    }

    /** 右侧图片，0 表示不显示 */
    public void setRightImage(int resId) {
        setImage(rightImage, resId);
    }

    /** 右侧图片大小(px) */
    public void setRightImageIconSize(int size) {
        setIconSize(rightImage, size);
    }

    /**
     * Unlike the left image, the right image has no built-in action: this listener goes on the
     * view directly, and null removes it.
     */
    public void setRightImageClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /** 标题字号(sp) */
    public void setTitleSize(int size) {
        // Measured in sp, unlike the pixel sizes used by setIconSize and setBottomLineStyle.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    /** 右侧文字，为空时不显示 */
    public void setRightText(String text) {
        rightText.setText(text);
        // Null or empty text hides the view with GONE, so it takes no space in the bar.
        rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setRightText(String text, int color) {
        setRightText(text);
        setRightTextColor(color);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /** 右侧文字字号(sp) */
    public void setRightTextSize(int size) {
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    /** 底部分割线：是否显示、高度(px)、颜色 */
    public void setBottomLineStyle(boolean show, int height, int color) {
        // The height is written into the line's existing layout params, and setLayoutParams
        // requests a new layout so the change takes effect.
        ViewGroup.LayoutParams lp = bottomLine.getLayoutParams();
        lp.height = height;
        bottomLine.setLayoutParams(lp);
        bottomLine.setBackgroundColor(color);
        bottomLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setImage(ImageView imageView, int resId) {
        // 0 clears the drawable and hides the view with GONE so it takes no space. Any other id is
        // loaded and the view is shown.
        if (resId == 0) {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 图标宽为 size，高不超过标题栏，在标题栏内垂直居中
     */
    private void setIconSize(ImageView imageView, int size) {
        // Example with barHeight 48 and iconPadding 12: size 24 gives height 24 and 12px of top
        // and bottom padding, a 48 by 48 view. Size 60 is capped to height 48 with no vertical
        // padding, while the width still uses 60, giving 84.
        int height = Math.min(size, barHeight);
        int vertical = (barHeight - height) / 2;
        imageView.setPadding(iconPadding, vertical, iconPadding, vertical);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = size + iconPadding * 2;
        // The view always spans the full bar height. The vertical padding, not the view height,
        // centres the icon.
        lp.height = barHeight;
        imageView.setLayoutParams(lp);
    }
}
