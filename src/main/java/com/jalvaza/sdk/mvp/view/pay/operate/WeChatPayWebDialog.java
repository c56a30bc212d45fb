package com.jalvaza.sdk.mvp.view.pay.operate;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.gift.PayCenterPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class WeChatPayWebDialog extends BaseDialogNewView implements IPayCenterCallBackView {
    private WebView webView;
    private ProgressBar webDialogProgress;
    private View backButton;
    private ProgressBar progressBar;

    /**
     * Optional listener set through setRechargeCallback; when it is null, success refreshes the
     * balance and failure or pending only shows the result dialog.
     */
    private RechargeCallback rechargeCallback;

    @Override
    protected BasePresenter createPresenter() {
        return createPayCenterPresenter();
    }

    /**
     * The URL travels in the arguments under "weChatPayUrl", and initViews reads it back under
     * that same key.
     */
    public static WeChatPayWebDialog newInstance(String weChatPayUrl) {
        WeChatPayWebDialog weChatPayWebDialog = new WeChatPayWebDialog();
        Bundle bundle = new Bundle();
        bundle.putString("weChatPayUrl", weChatPayUrl);
        weChatPayWebDialog.setArguments(bundle);
        return weChatPayWebDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets activity from the host, because the presenter, the resource lookups and the intents
        // in this class all go through it.
        activity = getActivity();
    }

    /**
     * Requires webView to be assigned already; initViews calls this right after findViewById.
     */
    private void initWebSettings() {
        initWebViewClient();
        initChromeClient();
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // setTextZoom(100) keeps page text at its own size whatever the system font scale is.
            settings.setTextZoom(100);
        }
        settings.setSupportZoom(false);// 不支持缩放
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);// 支持js
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持打开新窗口
        settings.setAllowFileAccess(true);// 访问文件
        settings.setLoadWithOverviewMode(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setUseWideViewPort(true);// 支持 viewport
        settings.setSaveFormData(true);// 保存表单数据
        settings.setSavePassword(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        settings.setSupportMultipleWindows(false);// 不支持多窗口
        settings.setDefaultTextEncodingName("UTF-8");// 设置默认编码

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);// 支持数据库缓存
        settings.setAppCacheEnabled(true);// 设置支持应用缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 允许 https 页面加载 http 图片等被动内容，不加载 http 脚本
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Pages loaded here can call the PayJsBridge methods through the global JavaScript object
        // named JavaScriptInterface.
        webView.addJavascriptInterface(new PayJsBridge(), "JavaScriptInterface");

    }

    private void initChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // When the page finishes, both spinners are hidden and the back button appears, so
                // the user can leave only after a full load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);

                    webDialogProgress.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    // Re-shows the top bar if an earlier load hid it, for example when the page
                    // navigates again.
                    if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    public void setRechargeCallback(RechargeCallback rechargeCallback) {
        this.rechargeCallback = rechargeCallback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the centre spinner each time the dialog resumes; it is hidden again only when the
        // next load reaches 100.
        webDialogProgress.setVisibility(View.VISIBLE);
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    openWeChat(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load, so the page stays unloaded.
                handler.cancel();
            }

        });
    }

    private void openWeChat(String url) {
        // startActivity throws when no installed app handles the link, which is caught and shown
        // as a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show_short(activity, "打开微信失败");
        }
    }


    private void initViews(View view) {
        // Reuses initTitleBar's setup and then replaces the title and the back action.
        TitleBarLayout titleBar = initTitleBar(view);
        titleBar.setTitle(getStringRes("lewan_recharge_center"));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissFragmentAllowingStateLoss(WeChatPayWebDialog.this);
            }
        });

        webView = (WebView) view.findViewById(ResourceUtils.getResourceId(activity, "id", "wv_jalvaza_lewan_sdk_web"));
        webDialogProgress = (ProgressBar) view.findViewById(ResourceUtils.getResourceId(activity, "id", "web_dialog_progress"));
        backButton = view.findViewById(ResourceUtils.getResourceId(activity, "id", "web_dialog_backBnt"));
        progressBar = (ProgressBar) view.findViewById(ResourceUtils.getResourceId(activity, "id", "progress_bar_web"));

        // Clients, settings and the bridge are installed before loadUrl, so the first page already
        // has them.
        initWebSettings();
        Bundle bundle = getArguments();
        String url = "";
        if (bundle != null) {
            url = bundle.getString("weChatPayUrl");
        }

        // With no arguments or an empty URL nothing is loaded, and the dialog shows a blank page.
        if (!TextUtils.isEmpty(url)) {
        // The cast relies on createPresenter returning a PayCenterPresenter.
        PayCenterPresenter payCenterPresenter = (PayCenterPresenter) presenter;
        String str = payCenterPresenter.decorateUrl(url);
        webView.loadUrl(str);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissFragmentAllowingStateLoss(WeChatPayWebDialog.this);
            }
        });

    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where commit() would throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Frees the WebView when the dialog closes; after this the field is null.
        webView.destroy();
        webView = null;
    }

    protected PayCenterPresenter createPayCenterPresenter() {
        return new PayCenterPresenter(activity, this);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Fixed width from dp_310, with the height following the content.
        return new BaseDialogParams(activity).setmExactWidth(getDimenPx("dp_310")).setmExactHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        TitleBarLayout title_layout = (TitleBarLayout) findViewByName(view, "tbl_account_layout");
        title_layout.setTitleLayoutBackground(getColorRes("color_249dec"));
        title_layout.setIsLeftBackView(false);
        title_layout.setLeftImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_back_white"));
        title_layout.setLeftImageIconSize(getDimenPx("dp_18"));
        // The second setRightImage call below passes 0 for the same property.
        title_layout.setRightImage(ResourceUtils.getResourceId(activity, "drawable", "ic_jalvaza_lewan_sdk_bar_close_white"));
        title_layout.setRightImageIconSize(getDimenPx("dp_15"));
        title_layout.setTitleSize(18);
        title_layout.setTitleColor(getColorRes("white"));
        title_layout.setBottomLineStyle(true, getDimenPx("dp_2"), getColorRes("color_249dec"));
        title_layout.setRightImage(0);
        title_layout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissFragment(WeChatPayWebDialog.this);
            }
        });
        return title_layout;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_wechat_pay_web"), null);
        initViews(view);
        return view;
    }

    @Override
    public void rechargeSuccessClosePayDialog(String message) {
        // Shows the result with a return-to-game label, then removes this dialog without requiring
        // saved state.
        PayResultViewDialog.newInstance(message, activity.getResources().getString(ResourceUtils.getStringResource(activity, "recharge_return_to_game")), null).show(activity.getFragmentManager(), "PayResultViewDialog");
        DialogStack.getInstance().dismissFragmentAllowingStateLoss(this);

    }

    @Override
    public void createOrderAlipaySuccess(AliPayOrderInfo aliPayOrderInfo) {

    }

    @Override
    public void createOrderWeChatSuccess(WeChatOrderInfo weChatOrderInfo) {

    }

    @Override
    public void currentPaySuccess(final String code, final String message) {
        // Posted to the UI thread because these callbacks can arrive from the bridge's background
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a callback, the game is told and the result is shown here. Without one, the
                // presenter only refreshes the balance, and this dialog is neither closed nor
                // replaced.
                if (rechargeCallback != null) {
                    rechargeCallback.paySuccess();
                    PayResultViewDialog.newInstance(message, activity.getResources().getString(ResourceUtils.getStringResource(activity, "recharge_return_to_game")), null).show(activity.getFragmentManager(), "PayResultViewDialog");
                    DialogStack.getInstance().dismissFragmentAllowingStateLoss(WeChatPayWebDialog.this);
                } else {
                    PayCenterPresenter payCenterPresenter = (PayCenterPresenter) presenter;
                    payCenterPresenter.refreshUserBalance(message);
                }
            }
        });
    }

    @Override
    public void currentPayFail(final String code, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rechargeCallback != null) {
                    rechargeCallback.payFail(code, message);
                }
            }
        });
        // The result dialog and the dismissal run on the calling thread, outside the posted
        // runnable, so they can happen before payFail reaches the callback.
        PayResultViewDialog.newInstance(message, activity.getResources().getString(ResourceUtils.getStringResource(activity, "recharge_return_to_game")), null).show(activity.getFragmentManager(), "PayResultViewDialog");
        DialogStack.getInstance().dismissFragmentAllowingStateLoss(this);

    }

    @Override
    public void currentPayHold(final String code, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rechargeCallback != null) {
                    rechargeCallback.payDealing();
                }
            }
        });
        // As in currentPayFail, this runs straight away on the calling thread, while payDealing
        // waits for the UI thread.
        PayResultViewDialog.newInstance(message, activity.getResources().getString(ResourceUtils.getStringResource(activity, "recharge_return_to_game")), null).show(activity.getFragmentManager(), "PayResultViewDialog");
        DialogStack.getInstance().dismissFragmentAllowingStateLoss(this);

    }



    /**
     * WebView calls PayReturn on its own background thread, not on the main thread.
     */
    public class PayJsBridge {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void PayReturn(final String messageType) {
            // The message carries the page's result string in obj with what set to 2, and
            // handleMessage is called directly, so the presenter's handling runs on the bridge
            // thread.
            Message msg = new Message();
            msg.obj = messageType;
            msg.what = 2;
            ((PayCenterPresenter) presenter).getHandler().handleMessage(msg);
        }
    }


}
