/*
 * Reports login results; success carries a user id and login token.
 */
package com.jalvaza.sdk.api.callback;

/**
 * 游戏登录状态
 */
public interface LoginCallbackListener {
    void onSuccess(String userId, String loginToken);

    boolean onFail(String code);

    void onCancel();

}
