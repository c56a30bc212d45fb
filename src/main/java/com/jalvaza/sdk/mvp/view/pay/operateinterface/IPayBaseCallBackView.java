package com.jalvaza.sdk.mvp.view.pay.operateinterface;

import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.view.BaseView;

/**
 * Callbacks for a payment flow: order creation per channel, then the final state of that order.
 */
public interface IPayBaseCallBackView extends BaseView {
    void createOrderAlipaySuccess(AliPayOrderInfo orderInfo);

    void createOrderWeChatSuccess(WeChatOrderInfo orderInfo);

    void currentPayFail(String code, String message);

    /**
     * Hold is a third outcome apart from success and failure, reported with the same result code and
     * message.
     */
    void currentPayHold(String code, String message);

    void currentPaySuccess(String code, String message);
}
