/*
 * Tells the game whether SDK initialisation succeeded or why it failed.
 */
package com.jalvaza.sdk.api.callback;

public interface InitCallback {

    void onSuccess();

    void onFail(String message);
}
