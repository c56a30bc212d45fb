/*
 * Shows one equally wide text tab per title and draws a bar under the tab that follows the
 * ViewPager's scroll position. setTabData builds the tabs, registers this view as the pager's page
 * change listener and starts from the pager's current item. While the pager scrolls,
 * onPageScrolled stores the page index and fraction and requests a redraw, and dispatchDraw paints
 * the bar from those two values after the tabs. onPageSelected recolours the tab texts. Tab clicks
 * are only reported to the listener, and moving the pager is left to it.
 */
package com.jalvaza.sdk.widget.viewpagerlib.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalvaza.sdk.utils.ResourceUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 与 ViewPager 联动的标签栏，选中标签下方画指示线
 */
public class TabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = "TabIndicator";

    /**
     * Coloured with selectedColor in the constructor, and neither value changes afterwards.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 指示线高度(px) */
    private int tabIndicatorHeight;
    /** 标签文字大小(px) */
    private int tabTextSize;
    private int selectedColor;
    private int normalColor;

    /**
     * Index of the page at the left of the current scroll. positionOffset holds the fraction, 0 to
     * 1, toward the next page, and together they place the bar in dispatchDraw.
     */
    private int currentPosition;
    private float positionOffset;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        tabIndicatorHeight = getResources().getDimensionPixelSize(
                ResourceUtils.getResourceId(context, "dimen", "jalvaza_lewan_sdk_widget_tab_indicator_height"));
        tabTextSize = getResources().getDimensionPixelSize(
                ResourceUtils.getResourceId(context, "dimen", "jalvaza_lewan_sdk_widget_tab_text_size"));
        selectedColor = getResources().getColor(
                ResourceUtils.getColorResource(context, "jalvaza_lewan_sdk_widget_tab_selected"));
        normalColor = getResources().getColor(
                ResourceUtils.getColorResource(context, "jalvaza_lewan_sdk_widget_tab_normal"));
        indicatorPaint.setColor(selectedColor);
    }

    /** 指示线高度(px) */
    public void setTabIndicatorHeight(int height) {
        // Only a redraw is needed, since the bar height is read on every dispatchDraw.
        tabIndicatorHeight = height;
        invalidate();
    }

    /** 标签文字大小(px) */
    public void setTabIndicatorTextsize(int textSize) {
        // Applies to existing tabs now and, through tabTextSize, to tabs built by later setTabData
        // calls. The cast expects every child to be a TextView, as setTabData creates them.
        tabTextSize = textSize;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * 设置 ViewPager 切换页面的滑动时长(毫秒)
     */
    public void setViewPagerSwitchSpeed(ViewPager viewPager, int duration) {
        try {
            // ViewPager has no public setter for its scroller, so the private field is replaced.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // sInterpolator is static, so get(null) reads it. Passing it to the new scroller keeps
            // the pager's easing curve and changes only the duration. A missing field or access
            // failure lands in the catch, which logs it; the pager is modified only by the final
            // set.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Interpolator interpolator = (Interpolator) interpolatorField.get(null);
            scrollerField.set(viewPager, new FixedSpeedScroller(viewPager.getContext(), interpolator, duration));
        } catch (Exception e) {
            Log.w(TAG, "setViewPagerSwitchSpeed failed", e);
        }
    }

    /**
     * 按标题生成标签，点击标签回调 listener，并随 viewPager 翻页移动指示线
     */
    public void setTabData(ViewPager viewPager, List<String> titles, final OnTabClickListener listener) {
        // Earlier tabs are dropped, so calling again with new titles rebuilds the bar instead of
        // appending to it.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Copied into a final local so each click listener reports its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabClick(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the width. dispatchDraw
            // relies on this when it slides the bar by one tab width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Removing before adding keeps this view registered only once when setTabData is called
        // again with the same pager.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // The bar and colours start at the pager's page without waiting for a scroll callback.
        currentPosition = viewPager.getCurrentItem();
        positionOffset = 0;
        updateTabColors(currentPosition);
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Colours are not updated here but in onPageSelected, while the bar follows every scroll
        // step.
        currentPosition = position;
        positionOffset = offset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No bar is drawn when there are no tabs, or when the page index has no matching tab, for
        // instance if the pager has more pages than titles.
        if (currentPosition < 0 || currentPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(currentPosition);
        // Example: with tabs 120px wide, position 1 and offset 0.25 give left = 120 + 0.25 * 120 =
        // 150. The bar then spans 150 to 270, a quarter of the way toward tab 2.
        float left = tab.getLeft() + positionOffset * tab.getWidth();
        // Drawn after super.dispatchDraw, so the bar lies over the tabs along the bottom edge.
        canvas.drawRect(left, getHeight() - tabIndicatorHeight, left + tab.getWidth(), getHeight(), indicatorPaint);
    }

    /**
     * 标签点击回调
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * 固定时长的 Scroller
     */
    private static class FixedSpeedScroller extends Scroller {
        private final int duration;

        FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
            // The duration the pager asks for is ignored. Both overloads use the fixed one, so
            // every page change animates for the same time.
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
