package com.jalvaza.sdk;

import com.jalvaza.sdk.mvp.model.BaseModel;

import io.reactivex.observers.DisposableObserver;

/**
 * Receives the whole server envelope. A successful envelope goes to onSuccess; a server error
 * code or a network/parse failure goes to onFailure with a message (or to onError(String) for
 * callers that override that instead).
 */
public abstract class ApiCallback<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T model) {
        // Only BaseModel envelopes are checked. A model of any other type goes to onSuccess as it
        // is.
        if (model instanceof BaseModel && !((BaseModel<?>) model).isSuccess()) {
            onFailure(BaseObserver.serverMessage((BaseModel<?>) model));
        } else {
            onSuccess(model);
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(BaseObserver.errorMessage(e));
    }

    /**
     * Nothing to do here, because onNext or onError has already handled the result.
     */
    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T model);

    /**
     * A failure with its message; by default handed to onError(String), which some callers
     * override instead.
     */
    public void onFailure(String msg) {
        onError(msg);
    }

    /**
     * This does nothing by default, so a subclass that overrides neither onFailure nor this method
     * drops failures.
     */
    public void onError(String msg) {
    }
}
