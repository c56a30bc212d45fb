/*
 * Declares the pay center callback, adding a close-dialog call after recharge.
 */
package com.jalvaza.sdk.mvp.view.pay.operateinterface;

public interface IPayCenterCallBackView extends IPayBaseCallBackView {
    void rechargeSuccessClosePayDialog(String message);
}
