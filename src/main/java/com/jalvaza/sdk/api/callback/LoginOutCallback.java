/*
 * Signals that logout(LoginOutCallback) has cleared the session.
 */
package com.jalvaza.sdk.api.callback;

public interface LoginOutCallback {
    void exitSuccess();
}
