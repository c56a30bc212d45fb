/*
 * Shows a web page under a title bar, either as a stand-alone dialog or as an embedded page where
 * getShowsDialog is false. newInstance puts the title, url and layout name into arguments.
 * createContentView inflates that layout, sets up the WebView and loads the url. initTitleBar
 * changes the back and close actions only for the embedded case. onDestroyView destroys the
 * WebView before the base class tears the view down.
 */
package com.jalvaza.sdk.mvp.view.web;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

/**
 * 网页弹框：标题栏加 WebView。
 * 可以单独显示(show)，也可以作为 MainActivity 的页面(addAndShowFragment)显示。
 */
public class WebDialog extends BaseDialogNewView<BasePresenter> {
    /**
     * Both are set in createContentView and used by initWebView. webView is set to null again in
     * onDestroyView.
     */
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * @param title      标题
     * @param url        网页地址
     * @param layoutName 布局名，见 WebDialogLayoutEnums
     */
    public static WebDialog newInstance(String title, String url, String layoutName) {
        // Everything is passed through arguments, so the fragment can be rebuilt from its Bundle.
        WebDialog webDialog = new WebDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putString("layoutName", layoutName);
        webDialog.setArguments(bundle);
        return webDialog;
    }

    @Override
    protected BasePresenter createPresenter() {
        // A plain BasePresenter, since this dialog makes no requests of its own.
        return new BasePresenter();
    }

    /**
     * 单独显示时宽 dp_310、高 dp_300；作为页面显示时不使用
     */
    @Override
    protected BaseDialogParams createDialogParams() {
        // Fixed pixel sizes from the dp_310 and dp_300 dimens, so the screen-ratio defaults of
        // BaseDialogParams are not used.
        return new BaseDialogParams(activity)
                .setmExactWidth(getDimenPx("dp_310"))
                .setmExactHeight(getDimenPx("dp_300"));
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is chosen by the name in the arguments and inflated with no parent, so it
        // must contain both view names looked up below.
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", getArguments().getString("layoutName")), null);
        webView = (WebView) findViewByName(view, "wv_jalvaza_lewan_sdk_web");
        progressBar = (ProgressBar) findViewByName(view, "progress_bar_web");
        // Settings and clients are applied before loadUrl so the first page load uses them.
        initWebView();
        String url = getArguments().getString("url");
        // An empty or missing url leaves the WebView blank instead of loading a bad address.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for pages that need script state. The default
        // encoding applies only when a page declares none.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // 页面内的链接仍在本 WebView 中打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden only at exactly 100. Any lower value shows it and updates its
                // progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * 单独显示时返回和关闭都关闭栈顶弹框；作为页面时返回回到当前选中的页面，关闭则关闭所有弹框
     */
    @Override
    protected TitleBarLayout initTitleBar(View view) {
        TitleBarLayout titleBar = setupTitleBar(view, getArguments().getString("title"), this);
        // Only the embedded case replaces the listeners that setupTitleBar installed. The
        // stand-alone dialog keeps the default back and close behavior.
        if (!getShowsDialog()) {
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back returns to the currently selected page instead of closing this
                    // one.
                    navigateToFragment(WebDialog.this);
                }
            });
            titleBar.setRightImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the embedded page closes every recorded dialog, including the host.
                    DialogStack.getInstance().dismissAll();
                }
            });
        }
        return titleBar;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed and set to null before the base view is torn down, so a second
        // call skips it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
