/*
 * A footer row with a progress bar and hint text, whose three states decide which of them shows
 * and what the hint says. XListView calls setState as loads start and end, reads getState and
 * isShowing to decide whether to load, and calls show and hide to reveal or collapse the content.
 */
package com.jalvaza.sdk.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.sdk.utils.ResourceUtils;

/**
 * XListView 底部的加载更多行
 */
public class XListViewFooter extends LinearLayout {
    /** 可加载更多 */
    public static final int STATE_NORMAL = 0;
    /** 正在加载 */
    public static final int STATE_LOADING = 1;
    /** 没有更多数据 */
    public static final int STATE_NO_MORE = 2;

    private View contentView;
    private ProgressBar progressBar;
    private TextView hintView;
    private int state = STATE_NORMAL;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutResource(context, "jalvaza_lewan_sdk_widget_xlist_footer"), this, false);
        // The content is a separate child, so hiding it collapses the row while this outer view
        // stays in the list.
        addView(contentView);
        progressBar = (ProgressBar) contentView.findViewById(
                ResourceUtils.getIdResource(context, "jalvaza_lewan_sdk_xlist_footer_progress"));
        hintView = (TextView) contentView.findViewById(
                ResourceUtils.getIdResource(context, "jalvaza_lewan_sdk_xlist_footer_hint"));
        // Runs only after both views are found, because setState uses them.
        setState(STATE_NORMAL);
    }

    /**
     * 0 可加载更多，1 正在加载，2 没有更多数据
     */
    public void setState(int state) {
        // The value is stored as given. The progress bar shows only while loading, and any value
        // other than STATE_LOADING or STATE_NO_MORE gets the normal hint text.
        this.state = state;
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_LOADING) {
            hintView.setText("正在加载...");
        } else if (state == STATE_NO_MORE) {
            hintView.setText("没有更多数据了");
        } else {
            hintView.setText("查看更多");
        }
    }

    public int getState() {
        return state;
    }

    /** 显示底部行 */
    public void show() {
        contentView.setVisibility(View.VISIBLE);
    }

    /** 隐藏底部行，行高变为 0 */
    public void hide() {
        contentView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // Reports the content's visibility rather than this view's, to match show and hide.
        return contentView.getVisibility() == View.VISIBLE;
    }
}
