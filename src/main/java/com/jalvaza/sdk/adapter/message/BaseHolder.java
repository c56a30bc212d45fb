/*
 * Base for list-row holders that inflate their own view, bind one data item to it and make network
 * calls for that row. The constructor calls the subclass's createView and tags the view with the
 * holder, so an adapter can recover the holder from a recycled view. setData stores the item and
 * calls the subclass's refresh to redraw. getUserApi configures the shared RetrofitClient with a
 * query-parameter interceptor. subscribe runs requests on the IO scheduler, delivers results on
 * the main thread and collects each subscription in one composite that dispose releases.
 */
package com.jalvaza.sdk.adapter.message;

import android.content.Context;
import android.view.View;

import com.jalvaza.sdk.ApiService;
import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.request.RetrofitClient;
import com.jalvaza.sdk.utils.AppConfig;
import com.jalvaza.sdk.utils.DeviceInfoUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseHolder<T> {
    private T data;
    private View view;
    public Context context;
    private CompositeDisposable disposable;

    public BaseHolder() {
        view = createView();
        view.setTag(this);
    }

    public BaseHolder(Context context) {
        // The context is set before createView runs because subclass createView implementations
        // inflate and look up resources with it. Subclass view fields must have no initializers:
        // those run after this super constructor returns and would overwrite what createView
        // assigned.
        this.context = context;
        view = createView();
        view.setTag(this);
    }

    public void setData(T data) {
        // Data is assigned before refresh because refresh implementations read it back through
        // getData.
        this.data = data;
        refresh();
    }

    public T getData() {
        return data;
    }

    public View getView() {
        return view;
    }

    public abstract void refresh();

    public abstract View createView();


    /**
     * 获取用户中心
     * @param context
     * @return
     */
    public ApiService getUserApi(final Context context) {
        new RetrofitClient.RetrofitClientBuilder(context.getApplicationContext(), 0, "https://user.example/")
                .addInterceptors(new Interceptor[]{new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request oldRequest = chain.request();
                        HttpUrl.Builder authorizedUrlBuilder = oldRequest.url().newBuilder();
                        // Every request through this client gets these seven parameters added
                        // after any query it already has. OkHttp's addQueryParameter adds another
                        // copy even if a name is already present. The interceptor reads imei and
                        // token from preferences on each request, so a token saved later is used
                        // without rebuilding the client.
                        authorizedUrlBuilder
                                .addQueryParameter("network_mode", DeviceInfoUtils.networkType)
                                .addQueryParameter("channel", AppConfig.channel)
                                .addQueryParameter("imei", PreferenceUtils.getString(context, "key_mobile_imei"))
                                .addQueryParameter("version", AppConfig.version)
                                .addQueryParameter("appid", AppConfig.appId)
                                .addQueryParameter("cid", AppConfig.cid)
                                .addQueryParameter("token", PreferenceUtils.getString(BaseHolder.this.context, "key_token"));

                        HttpUrl url = authorizedUrlBuilder.build();
                        Request newRequest = oldRequest.newBuilder().url(url).build();
                        return chain.proceed(newRequest);
                    }
                }}).build();

        // The service comes from the shared RetrofitClient state, not from the builder built
        // above, so the build call must come first.
        return RetrofitClient.createService(ApiService.class);
    }

    /**
     * 用于管理订阅事件
     * @param observable 被订阅者
     * @param baseObserver 基本观察者
     */
    public void subscribe(Observable<?> observable, BaseObserver baseObserver) {
        // The composite is created on first use, so a holder that never makes a request allocates
        // none.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(observable
                .subscribeOn(Schedulers.io())// 指定了 Observable中耗时操作（网络请求）都在IO线程执行。
                .observeOn(AndroidSchedulers.mainThread())//通过AndroidSchedulers.mainThread() 可以让 result 结果在主线程执行
                .subscribeWith(baseObserver));//链接上面两个，就变成了调度线程执行网络请求（IO操作），主线程执行获取结果（UI操作）的场景。
    }


    /**
     * 在组件销毁时取消监听
     */
    public void dispose() {
        // clear disposes the current subscriptions, then dispose marks the composite itself
        // disposed. Because the field keeps pointing at it, RxJava disposes at once anything later
        // added through subscribe.
        if (disposable != null) {
            disposable.clear();
            disposable.dispose();
        }
    }

}
