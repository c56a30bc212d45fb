/*
 * Shows rebate text from the server as HTML, with a button that, after a confirm dialog, opens a
 * chat URL built from the rebate's jump_qq value. The last fetched RebateBean is kept as JSON in
 * preferences under "key_rebate_content" and drawn at once on open; without it a loading view
 * shows until the request ends. The request for the current resource id then refreshes both the
 * cache and the screen through showRebate.
 */
package com.jalvaza.sdk.mvp.view.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.home.RebateBean;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseWarnDialog;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.google.gson.Gson;

import io.reactivex.Observable;

public class RebateDialog extends BaseDialogNewView {

    public static RebateDialog newInstance() {
        return new RebateDialog();
    }

    private View loadingView;
    /**
     * rootLayout wraps the content and is hidden when there is nothing to show; topLayout is only
     * made visible by showRebate.
     */
    private LinearLayout rootLayout;
    private LinearLayout topLayout;
    private TextView contentView;
    private TextView jumpQqView;


    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_rebate_layout"), null);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        loadingView = findViewByName(view, "include_loading_dataRoot");
        rootLayout = (LinearLayout) findViewByName(view, "sdk_rebate_root");
        topLayout = (LinearLayout) findViewByName(view, "sdk_rebate_topRoot");
        contentView = (TextView) findViewByName(view, "rebate_web_content");
        jumpQqView = (TextView) findViewByName(view, "rebate_bnt_jumpQQ");

        // Held in a final local so the error callback can tell whether cached content is already
        // on screen.
        final String rebateCache = PreferenceUtils.getString(activity, "key_rebate_content");
        if (!TextUtils.isEmpty(rebateCache)) {

            RebateBean cacheData = new Gson().fromJson(rebateCache, RebateBean.class);
            showRebate(cacheData);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();

        // Without initial info no request is made, and whatever initViews already showed remains.
        if (initialInfo != null) {

            Observable<BaseModel<RebateBean>> observable = presenter.getApiService(activity).getRebateInfo(initialInfo.getResource_id());
            presenter.addDisposable(observable, new BaseObserver<RebateBean>() {
                @Override
                public void onSuccess(RebateBean rebate) {
                    handleResult(rebate);
                }

                // A non-null result overwrites the cache and redraws; a null one hides the content
                // root even if cached content was shown.
                public void handleResult(final RebateBean rebate) {

                    loadingView.setVisibility(View.GONE);
                    if (rebate != null) {

                        String json = new Gson().toJson(rebate);
                        PreferenceUtils.putString(activity, "key_rebate_content", json);
                        showRebate(rebate);
                    } else {
                        rootLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String message) {
                    loadingView.setVisibility(View.GONE);
                    // A shown cache stays; without one the content is hidden.
                    ToastUtil.showToast(activity, message);
                    if (TextUtils.isEmpty(rebateCache)) {
                        rootLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * Makes both layouts visible and fills the text from the HTML content; a null rebate changes
     * nothing. Each call installs a new click listener capturing this rebate, so the button uses
     * the latest shown value.
     */
    private void showRebate(final RebateBean rebate) {

        if (rebate != null) {
            topLayout.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.VISIBLE);

            contentView.setText(Html.fromHtml(rebate.getRebate_content()));
            jumpQqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The warn dialog takes its message and confirm label as a two-element array
                    // of resource strings.
                    BaseWarnDialog warnDialog = BaseWarnDialog.newInstance(

                            new String[]{
                                    getStringRes("jump_qq_warn_content"),
                                    getStringRes("Ensure")
                            });
                    warnDialog.setListener(new BaseWarnDialog.WarnDialogListener() {
                        @Override
                        public void onConfirm() {

                            // startActivity throws ActivityNotFoundException when no app handles
                            // this URL scheme; the catch logs it and shows a short toast instead
                            // of failing.
                            try {
                                final String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + rebate.getJump_qq();
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show_short(activity, "请安装手机QQ");
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    // Shown through the activity's fragment manager under the tag
                    // "BaseWarnDialog".
                    warnDialog.show(activity.getFragmentManager(), "BaseWarnDialog");
                }
            });
        }
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true);
    }

    @Override
    protected TitleBarLayout initTitleBar(View mainView) {
        return null;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Built with the no-argument constructor; getApiService and addDisposable are called on it
        // in initViews.
        return new BasePresenter();
    }

    @Override
    public void loadData() {

    }

}
