/*
 * Runs in-game payment through LeCoin and turns Alipay and WeChat payment results into view
 * callbacks. The local LeCoin balance is checked and debited using the initial info's b_rate, and
 * refreshUserBalance replaces it with the server value and broadcasts the update. PayCenterHandler
 * receives results as messages, decodes them and reports to centerView. centerView and activity
 * are static and overwritten by each constructor, so the handler and these methods serve the
 * latest presenter built.
 */
package com.jalvaza.sdk.mvp.presenter.gift;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.bus.RxBus;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.pay.AliPayResult;
import com.jalvaza.sdk.mvp.model.pay.WeChatPayBean;
import com.jalvaza.sdk.mvp.model.pay.WeChatPayResult;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.view.pay.operateinterface.IPayCenterCallBackView;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayCenterPresenter extends BasePayPresenter<IPayCenterCallBackView> {

    /**
     * Static so the static PayCenterHandler can call the view without holding the presenter.
     */
    private static IPayCenterCallBackView centerView;

    private static Activity activity;

    /**
     * The payment code that launches Alipay or WeChat posts its results here via getHandler.
     * Messages are cleared in detachView.
     */
    private PayCenterHandler handler = new PayCenterHandler(this);

    public PayCenterPresenter(Activity context, IPayCenterCallBackView view) {
        super(context, view);
        centerView = view;
        activity = context;
    }

    public PayCenterHandler getHandler() {
        return handler;
    }

    //检查本地数据库乐币余额是否足够
    public boolean hasEnoughBalance(float price){
        InitialInfo mInitialInfo = LewanSDK.getInstance().getmInitialInfo();
        if(mInitialInfo != null){
            String uid = PreferenceUtils.getString(activity, "key_user_uid");
            List<UserInfo> userInfoList = UserInfoDao.queryByShortUid(uid);
            if (userInfoList != null && userInfoList.size() > 0) {
                UserInfo userInfo = userInfoList.get(userInfoList.size() - 1);
                if(userInfo != null){
                    if(mInitialInfo.getB_rate() * price <= userInfo.getAmount()){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pays an existing game order from the LeCoin balance with the user's password. Empty
     * cpOrderId and ext are left out of the request.
     */
    public void payWithLecoin(final String amount, final String gameOrderId, final String password, final String cpOrderId, final String ext){
        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("game_order_id", gameOrderId);
        params.put("password", password);
        if(!TextUtils.isEmpty(cpOrderId)){
            params.put("cp_order_id", cpOrderId);
        }
        if(!TextUtils.isEmpty(ext)){
            params.put("ext", ext);
        }
        addDisposable(getApiService(activity).requestLeCoinPay(params), new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                InitialInfo mInitialInfo = LewanSDK.getInstance().getmInitialInfo();
                if(mInitialInfo != null){
                    String uid = PreferenceUtils.getString(activity, "key_user_uid");
                    List<UserInfo> userInfoList = UserInfoDao.queryByShortUid(uid);
                    if (userInfoList != null && userInfoList.size() > 0) {
                        // The debit goes to the first row, not the last row checked by
                        // hasEnoughBalance. amount "2" at b_rate 10 takes 20 from the stored
                        // value. Float.valueOf throws if amount is not numeric.
                        UserInfo userInfo = userInfoList.get(0);
                        if(userInfo != null){
                            float currentBalance = userInfo.getAmount();
                            currentBalance = currentBalance - Float.valueOf(amount) * mInitialInfo.getB_rate();
                            userInfo.setAmount(currentBalance);
                            UserInfoDao.update(userInfo);
                        }
                    }
                }
                baseView.currentPaySuccess("0", "使用乐币支付成功!");
            }

            @Override
            public void onError(String error) {
                // Two callbacks on failure: simpleMethod with RESULT_FAIL for the view's own
                // state, then currentPayFail with code "-1" and the server error appended.
                centerView.simpleMethod(RESULT_FAIL, error);
                baseView.currentPayFail("-1", "使用乐币支付失败了：" + error);
            }
        });
    }

    /**
     * The server amount overwrites the first local row. The full UserInfo goes out on RxBus before
     * the view closes the dialog named by tag. A null result does nothing, and an error only shows
     * a toast.
     */
    public void refreshUserBalance(final String tag){
        addDisposable(getApiService(activity).requestUserInfo(), new BaseObserver<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                handleUserInfo(userInfo);
            }

            public void handleUserInfo(UserInfo userInfo){
                if(userInfo != null){
                    String uid = PreferenceUtils.getString(activity, "key_user_uid");
                    List<UserInfo> userInfoList = UserInfoDao.queryByShortUid(uid);
                    if (userInfoList != null && userInfoList.size() > 0) {
                        UserInfo localUserInfo = userInfoList.get(0);
                        localUserInfo.setAmount(userInfo.getAmount());
                        UserInfoDao.update(localUserInfo);
                    }
                    RxBus.getInstance().post(userInfo);
                    centerView.rechargeSuccessClosePayDialog(tag);
                }
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(activity, error);
            }
        });

    }

    @Override
    public void detachView() {
        // Pending pay messages are removed after the base detach so none reach a view that has
        // gone.
        super.detachView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static class PayCenterHandler extends Handler {

        private WeakReference<PayCenterPresenter> owner;

        public PayCenterHandler(PayCenterPresenter presenter) {
            owner = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // No callback is made once the presenter has been collected.
            if (owner.get() == null) {
                return;
            }

            switch (msg.what) {
                // Alipay result map: "9000" reports success, "8000" reports the payment as still
                // processing, and anything else fails with the raw status as its code.
                case 1:
                    AliPayResult aliResult = new AliPayResult((Map<String, String>) msg.obj);
                    if (TextUtils.equals(aliResult.getResultStatus(), "9000")) {
                        centerView.currentPaySuccess("9000", "支付宝支付成功");
                    } else {
                        // “8000”表示支付处理中
                        if (TextUtils.equals(aliResult.getResultStatus(), "8000")) {
                            centerView.currentPayHold("8000", "支付宝支付处理中");
                        } else {
                            centerView.currentPayFail(aliResult.getResultStatus(), "支付宝支付失败了");
                        }
                    }
                    break;
                // WeChat result JSON: empty input gives no callback. A missing object or data
                // field fails with "-1", result 1 succeeds, and any other result fails with that
                // number; each message appends the server's msg.
                case 2:
                    String jsonData = (String) msg.obj;
                    if(!TextUtils.isEmpty(jsonData)){
                        WeChatPayResult weChatPayResult = new Gson().fromJson(jsonData, WeChatPayResult.class);
                        WeChatPayBean payBean = weChatPayResult == null ? null : weChatPayResult.getData();
                        if(weChatPayResult == null){
                            centerView.currentPayFail("-1", "未获取到微信支付结果信息!");
                        }else{
                            if(payBean == null){
                                centerView.currentPayFail("-1", "未获取到微信支付结果信息!");
                            }else{
                                if(payBean.getResult() == 1){
                                    //支付成功回调
                                    centerView.currentPaySuccess(String.valueOf(1), "微信支付" + payBean.getMsg());
                                }else{
                                    centerView.currentPayFail(String.valueOf(payBean.getResult()), "微信支付" + payBean.getMsg());
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

}
