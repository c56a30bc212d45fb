/*
 * Extends ListView with a header that grows as the user pulls down at the top, and a footer row
 * that requests more data. onTouchEvent resizes the header through its inner view's height. If the
 * finger lifts with the header fully open, the list enters the refreshing state and calls
 * onRefresh. The footer is added with the first adapter, and clicking it or letting a scroll stop
 * with it visible calls onLoadMore. mPullRefreshing and mPullLoading mark a running request until
 * the owner calls stopRefresh, stopLoadMore or noMoreData, and while they are set that request is
 * not started again.
 */
package com.jalvaza.sdk.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.sdk.utils.ResourceUtils;

/**
 * 支持下拉刷新和加载更多的 ListView。
 * 位置 0 固定是刷新头，列表项从位置 1 开始；点击底部行或滑动到底部时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /** 下拉距离与刷新头增高的比例 */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * May be null; the refresh and load states still change, but no one is told.
     */
    private XListViewListener mListViewListener;

    private View mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    /** 刷新头完全展开的高度(px)，下拉超过它松手即刷新 */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    /**
     * Raw Y of the last touch point, or -1 when no gesture is being tracked.
     */
    private float mLastY = -1;

    private XListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Keeps addFooterView to a single call across repeated setAdapter calls.
     */
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering itself here means a later outside call to setOnScrollListener replaces this
        // listener, and with it loading when a scroll stops.
        super.setOnScrollListener(this);

        // The header content sits in a wrapper so its height can be changed through its own
        // LinearLayout params, while the wrapper stays the list's header row at position 0.
        LinearLayout headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutResource(context, "jalvaza_lewan_sdk_widget_xlist_header"), headerView, false);
        headerView.addView(mHeaderContent);
        mHeaderProgress = (ProgressBar) mHeaderContent.findViewById(
                ResourceUtils.getIdResource(context, "jalvaza_lewan_sdk_xlist_header_progress"));
        mHeaderHint = (TextView) mHeaderContent.findViewById(
                ResourceUtils.getIdResource(context, "jalvaza_lewan_sdk_xlist_header_hint"));
        // Serves as the pull distance needed to refresh and as the height the header keeps while
        // refreshing.
        mHeaderHeight = getResources().getDimensionPixelSize(
                ResourceUtils.getResourceId(context, "dimen", "jalvaza_lewan_sdk_widget_xlist_header_height"));
        addHeaderView(headerView);

        mFooterView = new XListViewFooter(context);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Hidden until setPullLoadEnable shows it, so a list that never enables loading shows no
        // footer content.
        mFooterView.hide();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter, so it always stays the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 下拉刷新是否可用
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // A running refresh keeps its header open even when pulling is disabled; stopRefresh
        // collapses it later.
        if (!enable && !mPullRefreshing) {
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 加载更多是否可用；不可用时 showFooter 决定底部行(如"没有更多数据了")是否仍显示
     */
    public void setPullLoadEnable(boolean enable, boolean showFooter) {
        mEnablePullLoad = enable;
        // Disabling drops the loading flag. With showFooter true the row stays visible, but
        // startLoadMore returns early because mEnablePullLoad is false.
        if (!enable) {
            mPullLoading = false;
        }
        if (enable || showFooter) {
            mFooterView.show();
        } else {
            mFooterView.hide();
        }
    }

    /**
     * 进入刷新状态但不回调 onRefresh，直到 stopRefresh
     */
    public void pullRefreshing() {
        // The caller must end this with stopRefresh. Until then pulls are ignored and
        // startLoadMore returns early.
        mPullRefreshing = true;
        showRefreshing();
    }

    /** 结束刷新，收起刷新头 */
    public void stopRefresh() {
        mPullRefreshing = false;
        // The hint keeps the refreshing text while the header is collapsed. The next pull sets it
        // again.
        mHeaderProgress.setVisibility(View.GONE);
        setHeaderVisibleHeight(0);
    }

    /** 结束加载更多 */
    public void stopLoadMore() {
        mPullLoading = false;
        // Only a loading footer returns to normal, so a STATE_NO_MORE set by noMoreData stays.
        if (mFooterView.getState() == XListViewFooter.STATE_LOADING) {
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /** 底部显示"没有更多数据了" */
    public void noMoreData() {
        mPullLoading = false;
        mFooterView.setState(XListViewFooter.STATE_NO_MORE);
    }

    public XListViewFooter getmFooterView() {
        return mFooterView;
    }

    public void setXListViewListener(XListViewListener listener) {
        mListViewListener = listener;
    }

    private void startLoadMore() {
        // Returns early while loading is disabled, while a load is already running or while a
        // refresh is running, so at most one onLoadMore call is outstanding.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void startRefresh() {
        // The flag and header are set before onRefresh, so a listener that calls stopRefresh right
        // away leaves the list collapsed and not refreshing.
        mPullRefreshing = true;
        showRefreshing();
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void showRefreshing() {
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText("正在刷新...");
        setHeaderVisibleHeight(mHeaderHeight);
    }

    private int getHeaderVisibleHeight() {
        // Reads the layout params height, not the measured one, so a value just set is seen at
        // once, before layout runs.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative values, for example from pushing the header up past closed, become 0.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are not shifted by list scrolling or header resizing, so
                // deltas stay true while the header grows.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded start, such as after a down event this method never saw,
                // starts with zero delta.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulling down at the top of the list opens the refresh header.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // Example: a 90px finger move grows the header by 90 / 1.8 = 50px. Moving up
                    // makes deltaY negative and shrinks the header down to 0.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
                    mHeaderHint.setText(getHeaderVisibleHeight() >= mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the header row at the top while it grows, so the list does not scroll
                    // instead.
                    setSelection(0);
                }
                break;
            default:
                // Any other action, including up and cancel, ends the gesture. A header open to at
                // least mHeaderHeight starts a refresh, and a smaller one snaps shut.
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
                    if (getHeaderVisibleHeight() >= mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling and item clicks keep working
        // alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When a scroll comes to rest on the footer row, the next page is loaded.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1 && mFooterView.isShowing()) {
            // Example: 10 items plus header and footer give getCount 12, so the footer is on
            // screen when the last visible position is 11. startLoadMore's own checks stop a
            // repeat request.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface XListViewListener {
        /**
         * Called with the header already open and refreshing; the owner ends this with
         * stopRefresh.
         */
        void onRefresh();

        /**
         * Called with the footer in STATE_LOADING; the owner ends this with stopLoadMore or
         * noMoreData.
         */
        void onLoadMore();
    }
}
