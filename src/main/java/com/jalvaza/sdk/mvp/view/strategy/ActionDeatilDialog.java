/*
 * Shows the detail page of one action id in a WebView. newInstance stores the id in the arguments,
 * and createContentView inflates the layout and at once fetches the raw HTML body through the
 * presenter's getApiLeWanService. The fetch runs on the io scheduler and is observed on the main
 * thread. The loading indicator is shown before subscribing and hidden on error, on the body, and
 * on completion. The subscription is kept in detailDisposable and disposed in onDestroyView. The
 * back arrow calls navigateToFragment with this dialog, and the close text dismisses every dialog
 * in DialogStack.
 */
package com.jalvaza.sdk.mvp.view.strategy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ActionDeatilDialog extends BaseDialogNewView {
    private WebView webView;
    private Disposable detailDisposable;

    /**
     * The id is stored under the key "actionId", which loadActionDetail reads back.
     */
    public static ActionDeatilDialog newInstance(String id) {
        ActionDeatilDialog dialog = new ActionDeatilDialog();
        Bundle bundle = new Bundle();
        bundle.putString("actionId", id);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_action_detail_layout"), null);
        loadActionDetail(view);

        return view;
    }

    /**
     * With no arguments, no request is made, the loading indicator never appears and the WebView
     * stays empty.
     */
    private void loadActionDetail(View root) {
        webView = (WebView) findViewByName(root, "action_detail");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to an empty id, and the request is still sent with it.
            String id = bundle.getString("actionId", "");
            Observable<ResponseBody> observable = presenter.getApiLeWanService(activity).getActionDetail(id);
            // Shown before subscribing so the indicator is up while the request runs. onError,
            // handleBody and onComplete each hide it.
            showLoading();
            observable.subscribeOn(Schedulers.io()).observeOn
                    (AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    ToastUtil.showToast(activity, e.getMessage());
                }

                // The Disposable is kept so onDestroyView can cancel the request.
                @Override
                public void onSubscribe(Disposable d) {
                    detailDisposable = d;
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    handleBody(responseBody);

                }

                @Override
                public void onComplete() {
                    hideLoading();
                    Log.e("111111111", "onComplete");
                }

                // The body can be read only once; a read failure leaves html null and the page
                // blank, with a toast of the error.
                public void handleBody(ResponseBody body) {
                    hideLoading();
                    String html = null;
                    try {
                        html = body.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(activity, e.getMessage());
                    }
                    // isEmpty covers both a failed read, which leaves html null, and an empty
                    // body, so neither loads anything.
                    if (!TextUtils.isEmpty(html)) {
                        // This first load passes the text of Html.fromHtml, with the tags
                        // stripped. The loadDataWithBaseURL call below, with the raw markup and
                        // JavaScript enabled, is the last load issued.
                        webView.loadData(Html.fromHtml(html).toString(), "text/html", "utf-8");

                        webView.getSettings().setJavaScriptEnabled(true);

                        //加载需要显示的网页
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        // Set after the loads are issued; the setting applies to the WebView
                        // itself, not to one page.
                        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                    }
                }
            });
        }
    }






    @Override
    public void loadData() {

    }

    @Override
    public void onDestroyView() {
        if (detailDisposable != null) {
            detailDisposable.dispose();
        }
        super.onDestroyView();
    }


    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity)
                .setFullScreen(true);
    }

    @Override
    protected TitleBarLayout initTitleBar(View root) {
        TitleBarLayout mTitleBarLayout = (TitleBarLayout) findViewByName(root, "tbl_account_layout");
        mTitleBarLayout.setIsLeftBackView(false);
        mTitleBarLayout.setLeftImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        mTitleBarLayout.setLeftImageIconSize(getDimenPx("dp_18"));
        mTitleBarLayout.setTitleLayoutBackground(getColorRes("transparent"));
        mTitleBarLayout.setTitle(getStringRes("main_activity_sdk_action_detail"));
        mTitleBarLayout.setTitleColor(getColorRes("white"));
        mTitleBarLayout.setRightImage(0);
        mTitleBarLayout.setBottomLineStyle(false,0,0);
        mTitleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToFragment(ActionDeatilDialog.this);

            }
        });
        mTitleBarLayout.setRightText(getStringRes("main_activity_sdk_close"),getColorRes("white"));
        mTitleBarLayout.setRightTextClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissAll();

            }
        });
        return mTitleBarLayout;
    }
}
