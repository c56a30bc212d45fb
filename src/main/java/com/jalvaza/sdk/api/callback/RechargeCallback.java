/*
 * Reports a payment outcome: success, failure with code and message, cancel or still processing.
 */
package com.jalvaza.sdk.api.callback;

/**
 * payment result callback.
 */
public interface RechargeCallback {

    void paySuccess();

    void payFail(String code,String msg);

    void payCancel();

    void payDealing();
}
