/*
 * Runs LeCoin payment and turns recharge results into view callbacks. hasEnoughBalance and
 * payWithLecoin read and change the locally stored balance, converting the price with the initial
 * info's b_rate. refreshUserBalance overwrites that balance with the server value and broadcasts
 * it on RxBus. CoinRechargeHandler receives Alipay and WeChat results as messages and maps them to
 * success, hold or fail callbacks. The view and activity sit in static fields set by the
 * constructor, so the handler and every method using them act on the values from the most recently
 * built presenter.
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

public class CoinRechargePresenter extends BasePayPresenter<IPayCenterCallBackView> {

    /**
     * Static so that the static nested handler can reach the view; each construction replaces it.
     */
    private static IPayCenterCallBackView centerView;

    private static Activity activity;

    /**
     * Created with the instance and handed out by getHandler. Pay results are posted to it, and
     * detachView clears its queue.
     */
    private CoinRechargeHandler handler = new CoinRechargeHandler(this);

    public CoinRechargePresenter(Activity context, IPayCenterCallBackView view) {
        super(context, view);
        centerView = view;
        activity = context;
    }

    public CoinRechargeHandler getHandler() {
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
     * password is sent with the order. On success the local balance is reduced before success is
     * reported. On error both centerView.simpleMethod and baseView.currentPayFail are called.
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
                        // This debits the first row, while hasEnoughBalance reads the last one.
                        // With amount "6", b_rate 10 and a stored 100, the new balance is 100 - 6
                        // * 10 = 40.
                        UserInfo userInfo = userInfoList.get(0);
                        if (userInfo != null) {
                            float currentBalance = userInfo.getAmount();
                            currentBalance = currentBalance - Float.valueOf(amount) * mInitialInfo.getB_rate();
                            userInfo.setAmount(currentBalance);
                            UserInfoDao.update(userInfo);
                        }
                    }
                }
                // Reported whether or not a local row was found and updated, since the server call
                // itself succeeded.
                baseView.currentPaySuccess("0", "使用乐币支付成功!");
            }

            @Override
            public void onError(String error) {
                centerView.simpleMethod(RESULT_FAIL, error);
                baseView.currentPayFail("-1", "使用乐币支付失败了：" + error);
            }
        });
    }

    /**
     * On a non-null server result, copies the amount into the first local row, posts the whole
     * UserInfo on RxBus, then asks the view to close the dialog identified by tag. On error only a
     * toast appears, and the dialog stays open.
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
        // Clearing with a null token drops every pending message, so a queued pay result is not
        // delivered after the view is detached.
        super.detachView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static class CoinRechargeHandler extends Handler {

        /**
         * A weak reference lets a queued message outlive the presenter without keeping it alive.
         * Once the presenter is collected, messages are ignored.
         */
        private WeakReference<CoinRechargePresenter> owner;

        public CoinRechargeHandler(CoinRechargePresenter presenter) {
            owner = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner.get() == null) {
                return;
            }

            switch (msg.what) {
                // what 1 carries the Alipay result map. Status "9000" is success, "8000" is hold,
                // and any other status is passed on as the fail code.
                case 1:
                    AliPayResult aliResult = new AliPayResult((Map<String, String>) msg.obj);
                    if (TextUtils.equals(aliResult.getResultStatus(), "9000")) {
                        centerView.currentPaySuccess("9000", "支付宝充值乐币成功");
                    } else {
                        // “8000”表示充值处理中
                        if (TextUtils.equals(aliResult.getResultStatus(), "8000")) {
                            centerView.currentPayHold("8000", "支付宝充值乐币处理中");
                        } else {
                            centerView.currentPayFail(aliResult.getResultStatus(), "支付宝充值乐币失败了");
                        }
                    }
                    break;
                // what 2 carries WeChat result JSON. Empty text is ignored with no callback. A
                // null parse result or a null data field fails with "-1", and data result 1 is
                // success; any other value is sent as the fail code.
                case 2:
                    String jsonData = (String) msg.obj;
                    if(!TextUtils.isEmpty(jsonData)){
                        WeChatPayResult weChatPayResult = new Gson().fromJson(jsonData, WeChatPayResult.class);
                        WeChatPayBean payBean = weChatPayResult == null ? null : weChatPayResult.getData();
                        if(weChatPayResult == null){
                            centerView.currentPayFail("-1", "未获取到微信充值乐币结果信息!");
                        }else{
                            if(payBean == null){
                                centerView.currentPayFail("-1", "未获取到微信充值乐币结果信息!");
                            }else{
                                if(payBean.getResult() == 1){
                                    //支付成功回调
                                    centerView.currentPaySuccess(String.valueOf(1), "微信充值乐币" + payBean.getMsg());
                                }else{
                                    centerView.currentPayFail(String.valueOf(payBean.getResult()), "微信充值乐币" + payBean.getMsg());
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

}
