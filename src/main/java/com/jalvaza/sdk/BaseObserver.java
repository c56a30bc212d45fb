package com.jalvaza.sdk;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.view.BaseView;

import java.io.IOException;

import io.reactivex.observers.DisposableObserver;
import retrofit2.HttpException;

/**
 * Unwraps the server envelope: a successful answer hands its data to onSuccess, a server error
 * code or a network/parse failure hands a message to onError. Given a view, it shows the view's
 * loading while the request runs and hides it when the result arrives.
 */
public abstract class BaseObserver<T> extends DisposableObserver<BaseModel<T>> {

    /**
     * This is null when the no-argument constructor was used, so every use is null-checked.
     */
    private BaseView baseView;

    public BaseObserver() {
    }

    public BaseObserver(BaseView baseView) {
        this.baseView = baseView;
    }

    /**
     * onStart runs inside onSubscribe, on the subscribing thread, before any result arrives.
     */
    @Override
    protected void onStart() {
        if (baseView != null) {
            baseView.showLoading();
        }
    }

    @Override
    public void onNext(BaseModel<T> model) {
        // Loading is hidden before either dispatch, so it is hidden on success and on error alike.
        hideLoading();
        if (model.isSuccess()) {
            // Whatever getData returns goes to onSuccess, null included.
            onSuccess(model.getData());
        } else {
            onError(serverMessage(model));
        }
    }

    @Override
    public void onError(Throwable e) {
        hideLoading();
        onError(errorMessage(e));
    }

    @Override
    public void onComplete() {
    }

    private void hideLoading() {
        if (baseView != null) {
            baseView.hideLoading();
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onError(String errorMsg);

    /**
     * The envelope's msg, or the code when the server sent no text.
     */
    static String serverMessage(BaseModel<?> model) {
        // For example, code 500 with an empty msg gives "请求失败(500)".
        if (TextUtils.isEmpty(model.getMsg())) {
            return "请求失败(" + model.getCode() + ")";
        }
        return model.getMsg();
    }

    /**
     * A readable text for a failed request.
     */
    static String errorMessage(Throwable e) {
        // For example, an HTTP 404 gives "服务器异常(404)". Timeouts and refused connections are
        // IOExceptions and fall to the network text below.
        if (e instanceof HttpException) {
            return "服务器异常(" + ((HttpException) e).code() + ")";
        }
        if (e instanceof JsonParseException) {
            return "数据解析失败";
        }
        if (e instanceof IOException) {
            return "网络连接失败，请检查网络";
        }
        // A throwable with no message gives "请求失败:null".
        return "请求失败:" + e.getMessage();
    }
}
