/*
 * Creates payment orders on the server and adds common device and account parameters to in-app
 * URLs. createOrder first asks the server for a game order id. It then picks a path by pay type: a
 * WeChat order or an Alipay order built on that id, or the LeCoin pay dialog. Results and request
 * errors go back through the stored view callback. decorateUrl decides by host and URL markers
 * whether appendCommonParams builds a query suffix, using a buffer that is reused between calls.
 */
package com.jalvaza.sdk.mvp.presenter.gift;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.BaseOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.pay.operate.LeCoinPayDialog;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayBaseCallBackView;
import com.jalvaza.sdk.utils.AppConfig;
import com.jalvaza.sdk.utils.DeviceInfoUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BasePayPresenter<I extends IPayBaseCallBackView> extends BasePresenter<IPayBaseCallBackView> {

    /**
     * Pay type codes for createOrder. WeChat is chosen by the literal 0 in its switch, Alipay by 1
     * and LeCoin by 2. RESULT_FAIL is the code handed to simpleMethod on every request error
     * below.
     */
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_LECOIN = 2;
    public static final int RESULT_FAIL = -1;

    /**
     * Target of every success and error callback in this class, including the inner observers.
     */
    private IPayBaseCallBackView view;

    /**
     * Shared by every appendCommonParams call and cleared at its start, so each call's content
     * overwrites the last; callers keep only the returned String.
     */
    private StringBuffer urlBuilder;

    public BasePayPresenter(Activity context, IPayBaseCallBackView view) {
        super(context, view);
        this.view = view;
    }

    /**
     * Two-step flow: this request only obtains a game order id, and handleOrderInfo then starts
     * the payment for payType with that id. amount and pay are not sent here; they are forwarded
     * to the second request.
     */
    public void createOrder(final int payType, final String cpOrderId, final String ext, String notifyUrl, final String amount, final String pay) {
        Map<String, String> params = new HashMap<>();
        // notify_url is always put, even when empty, whereas cp_order_id and ext are left out of
        // the map when null or empty.
        params.put("notify_url", notifyUrl);
        if(!TextUtils.isEmpty(cpOrderId)){
            params.put("cp_order_id", cpOrderId);
        }
        if(!TextUtils.isEmpty(ext)){
            params.put("ext", ext);
        }
        // Only this observer is built with baseView; the Alipay and WeChat observers use the
        // no-argument constructor.
        addDisposable(getApiService(mContext).requestGameOrder(params), new BaseObserver<BaseOrderInfo>(baseView) {
            @Override
            public void onSuccess(BaseOrderInfo orderInfo) {
                handleOrderInfo(orderInfo);
            }

            public void handleOrderInfo(BaseOrderInfo orderInfo){
                if(orderInfo != null){
                    // A null orderInfo or a payType other than 0, 1 or 2 falls through with no
                    // view callback, so the caller gets neither success nor failure.
                    switch (payType){
                        case 0:
                            createWeChatOrder(amount, orderInfo.getGame_orderid(), cpOrderId, ext, pay);
                            break;
                        case PAY_TYPE_ALIPAY:
                            createAlipayOrder(amount, orderInfo.getGame_orderid(), cpOrderId, ext, pay);
                            break;
                        case PAY_TYPE_LECOIN:
                            // The server's game order id becomes pre_orderid, so the dialog pays
                            // against the order just created rather than a new one.
                            UserPayBean userPayBean = new UserPayBean(cpOrderId, amount, ext);
                            userPayBean.setPre_orderid(orderInfo.getGame_orderid());
                            LeCoinPayDialog leCoinPayDialog = LeCoinPayDialog.newInstance(userPayBean);
                            leCoinPayDialog.setRechargeCallback(LewanSDK.getInstance().getmRechargeCallBack());
                            leCoinPayDialog.show(mContext.getFragmentManager(), "LeCoinPayContainer");
                            // This route has no order callback, so simpleMethod hands the view its
                            // pay button back.
                            view.simpleMethod(PAY_TYPE_LECOIN, null);
                            break;
                    }

                }
            }

            @Override
            public void onError(String error) {
                // The view is told of the failure before the toast shows the same error text.
                view.simpleMethod(RESULT_FAIL, error);
                ToastUtil.showToast(mContext, error);
            }
        });
    }

    /**
     * Second step for Alipay: sends the server-issued game order id with the amount and pay value.
     * A non-null result goes to createOrderAlipaySuccess, and a null one is dropped without a
     * callback.
     */
    public void createAlipayOrder(final String amount, final String gameOrderId, final String cpOrderId, final String ext, final String pay){
        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("game_order_id", gameOrderId);
        if(!TextUtils.isEmpty(cpOrderId)){
            params.put("cp_order_id", cpOrderId);
        }
        if(!TextUtils.isEmpty(ext)){
            params.put("ext", ext);
        }
        params.put("pay", pay);
        addDisposable(getApiService(mContext).requestAlipayOrder(params), new BaseObserver<AliPayOrderInfo>() {
            @Override
            public void onSuccess(AliPayOrderInfo orderInfo) {
                handleAlipayInfo(orderInfo);
            }

            public void handleAlipayInfo(AliPayOrderInfo orderInfo){
                if(orderInfo != null){
                    view.createOrderAlipaySuccess(orderInfo);
                }
            }

            @Override
            public void onError(String error) {
                view.simpleMethod(RESULT_FAIL, error);
                ToastUtil.showToast(mContext, error);
            }
        });
    }
    
    /**
     * Second step for WeChat, mirroring createAlipayOrder: same parameters, with a non-null result
     * passed to createOrderWeChatSuccess.
     */
    public void createWeChatOrder(final String amount, final String gameOrderId, final String cpOrderId, final String ext, final String pay){
        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("game_order_id", gameOrderId);
        if(!TextUtils.isEmpty(cpOrderId)){
            params.put("cp_order_id", cpOrderId);
        }
        if(!TextUtils.isEmpty(ext)){
            params.put("ext", ext);
        }
        params.put("pay", pay);
        addDisposable(getApiService(mContext).requestWeChatOrder(params), new BaseObserver<WeChatOrderInfo>() {
            @Override
            public void onSuccess(WeChatOrderInfo orderInfo) {
                handleWeChatInfo(orderInfo);
            }

            public void handleWeChatInfo(WeChatOrderInfo orderInfo){
                if(orderInfo != null){
                    view.createOrderWeChatSuccess(orderInfo);
                }
            }

            @Override
            public void onError(String error) {
                view.simpleMethod(RESULT_FAIL, error);
                ToastUtil.showToast(mContext, error);
            }
        });
    }

    /**
     * Common parameters are added only to http(s) URLs whose host is jalvaza.com or one of its
     * subdomains. URLs that contain "tenpay" or already contain the app id are returned unchanged;
     * the app id check keeps a URL from being decorated twice.
     */
    public String decorateUrl(String url) {
        return url.startsWith("http") && isJalvazaHost(url) && !url.contains("tenpay") && !url.contains(AppConfig.appId) ? appendCommonParams(url) : url;
    }

    private static boolean isJalvazaHost(String url) {
        // getHost returns null for strings with no authority, such as relative paths, and those
        // count as not matching.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Locale.US keeps lowercasing independent of the device locale, so letters like "I" map
        // the same way everywhere.
        host = host.toLowerCase(Locale.US);
        // The leading dot in the suffix check matters: "shop.jalvaza.com" matches, but
        // "notjalvaza.com" does not.
        return host.equals("jalvaza.com") || host.endsWith(".jalvaza.com");
    }

    //追加公共参数
    private String appendCommonParams(String url) {
        if (urlBuilder == null) {
            urlBuilder = new StringBuffer();
        } else {
            urlBuilder.setLength(0);
        }
        urlBuilder.append(url);
        if (!url.contains("?")) {
            urlBuilder.append("?");
        }
        urlBuilder
                .append("&network_mode=")
                .append(DeviceInfoUtils.networkType)
                .append("&channel=")
                .append(AppConfig.channel)
                .append("&imei=")
                .append(PreferenceUtils.getString(mContext, "key_mobile_imei"))
                .append("&version=")
                .append(AppConfig.version)
                .append("&appid=")
                .append(AppConfig.appId)
                .append("&cid=")
                .append(AppConfig.cid);
        // The token is appended only when one is stored, so a signed-out user gets the other
        // parameters without "&token=".
        String mToken = PreferenceUtils.getString(mContext, "key_token");
        if (!TextUtils.isEmpty(mToken)) {
            urlBuilder
                    .append("&token=")
                    .append(mToken);
        }
        return urlBuilder.toString();
    }

}
