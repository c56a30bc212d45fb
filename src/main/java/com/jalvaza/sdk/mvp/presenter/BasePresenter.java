/*
 * Base for presenters that send platform requests and hand results to a view. Each ApiService
 * getter builds a Retrofit client with a base URL and an interceptor that appends device, channel,
 * app and version query parameters, in some cases with a token or signature, to each outgoing
 * request. It then returns the service from RetrofitClient. Requests go through addDisposable,
 * subscribed on an IO thread with callbacks on the main thread, and are kept in one
 * CompositeDisposable that detachView clears and disposes after dropping the view. getSmsCode ties
 * these together for sending a verification code.
 */
package com.jalvaza.sdk.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.ApiService;
import com.jalvaza.sdk.ApiCallback;
import com.jalvaza.sdk.mvp.view.BaseView;
import com.jalvaza.sdk.request.RetrofitClient;
import com.jalvaza.sdk.utils.AppConfig;
import com.jalvaza.sdk.utils.DeviceInfoUtils;
import com.jalvaza.sdk.utils.Md5Utils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.SignUtils;
import com.jalvaza.sdk.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BasePresenter<V extends BaseView> {
	/**
	 * The view that callbacks report to; it is null after detachView, and also after the
	 * no-argument constructor until setBaseView is called.
	 */
	public V baseView;
	/**
	 * Created on the first addDisposable call and never replaced, so once removeDisposable has
	 * disposed it, RxJava disposes any subscription added later as soon as it is added.
	 */
	private CompositeDisposable compositeDisposable;
	public Activity mContext;

	/**
	 * Codes passed to baseView.simpleMethod by getSmsCode to tell success from failure.
	 */
	public static final int SMS_CODE_SUCCESS = 0;//验证码发送成功
	public static final int SMS_CODE_FAIL = 1;//验证码发送失败

	public BasePresenter(Activity activity, V baseView) {
		this.baseView = baseView;
		this.mContext = activity;
	}

	public BasePresenter() {
	}

	/**
	 * 获取SDK初始化服务（带签名）
	 */
	public ApiService getLeWanSdkInitService(final Context context) {
		// The builder instance is not kept. The service comes from RetrofitClient.createService,
		// which runs after build.
		new RetrofitClient.RetrofitClientBuilder(context.getApplicationContext(), 0, "https://user.platform.example/")//application context
				.addInterceptors(new Interceptor[]{new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						// Runs for each request made through this client, so the IMEI and token
						// are read from preferences at request time, and a token saved after this
						// service was created is still sent.
						Request request = chain.request();
						HttpUrl.Builder builder = request.url().newBuilder();
						builder.addQueryParameter("network_mode", DeviceInfoUtils.networkType);
						builder.addQueryParameter("channel", AppConfig.channel);
						builder.addQueryParameter("imei", PreferenceUtils.getString(context,"key_mobile_imei"));
						builder.addQueryParameter("version", AppConfig.version);
						builder.addQueryParameter("appid", AppConfig.appId);
						builder.addQueryParameter("cid", AppConfig.cid);
						//签名
						Map<String, String> params = new TreeMap<>();
						// A TreeMap keeps keys in ascending order, so SignUtils receives appid,
						// channel, cid, imei, network_mode and version in that order whatever the
						// insertion order. Only these six values are signed; the token added
						// afterwards is not part of the signature.
						params.put("appid", AppConfig.appId);
						params.put("channel", AppConfig.channel);
						params.put("cid", AppConfig.cid);
						params.put("imei", PreferenceUtils.getString(context,"key_mobile_imei"));
						params.put("network_mode", DeviceInfoUtils.networkType);
						params.put("version", AppConfig.version);

						// The signature is the MD5 of that sorted string, built from the same
						// values just added as query parameters, so each signed value matches the
						// one sent.
						String sign = Md5Utils.md5(SignUtils.buildSignString(params));
						builder.addQueryParameter("signature", sign);

						String token = PreferenceUtils.getString(context,"key_token");
						builder.addQueryParameter("token", token);
						HttpUrl httpUrl = builder.build();

						//重建新请求
						request = request.newBuilder()
								.url(httpUrl)
								.build();
						return chain.proceed(request);
					}
				}})
				.build();
		return RetrofitClient.createService(ApiService.class);
	}

	/**
	 * 获取统计服务
	 */
	public ApiService getStatService(final Context context) {
		// Same pattern with a different base URL; this interceptor sends no token or signature and
		// adds OS version and phone model.
		new RetrofitClient.RetrofitClientBuilder(context.getApplicationContext(), 0, "https://apitest.platform.example/")//application context
				.addInterceptors(new Interceptor[]{new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						HttpUrl.Builder builder = request.url().newBuilder();
						builder.addQueryParameter("network_mode", DeviceInfoUtils.networkType);
						// 渠道号
						builder.addQueryParameter("channel", AppConfig.channel);
						// 手机IMEI
						builder.addQueryParameter("imei", PreferenceUtils.getString(context,"key_mobile_imei"));
						// 软件的安装的常规版本号
						builder.addQueryParameter("version", AppConfig.version);
						// 游戏App端的ID
						builder.addQueryParameter("appid", AppConfig.appId);
						builder.addQueryParameter("cid", AppConfig.cid);

						// setQueryParameter removes every existing network_mode value before
						// adding one, so the value added above is replaced rather than duplicated
						// and the URL carries a single network_mode.
						builder.setQueryParameter("network_mode", DeviceInfoUtils.networkType);
						// 手机系统版本号
						builder.addQueryParameter("os_version", DeviceInfoUtils.osVersion);
						// 手机型号
						builder.addQueryParameter("phone_models", DeviceInfoUtils.model);

						HttpUrl httpUrl = builder.build();

						//重建新请求
						request = request.newBuilder()
								.url(httpUrl)
								.build();
						return chain.proceed(request);
					}
				}})
				.build();
		return RetrofitClient.createService(ApiService.class);
	}

	/**
	 * 获取默认接口
	 */
	public ApiService getApiService(final Context context) {
		// Default client: the common device and app parameters plus the stored token, without a
		// signature.
		new RetrofitClient.RetrofitClientBuilder(context.getApplicationContext(), 0, "https://user.platform.example/")//application context
				.addInterceptors(new Interceptor[]{new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						HttpUrl.Builder builder = request.url().newBuilder();
						builder.addQueryParameter("network_mode", DeviceInfoUtils.networkType);
						builder.addQueryParameter("channel", AppConfig.channel);
						builder.addQueryParameter("imei", PreferenceUtils.getString(context,"key_mobile_imei"));
						builder.addQueryParameter("version", AppConfig.version);
						builder.addQueryParameter("appid", AppConfig.appId);
						builder.addQueryParameter("cid", AppConfig.cid);
						String token = PreferenceUtils.getString(context,"key_token");
						builder.addQueryParameter("token", token);
						HttpUrl httpUrl = builder.build();

						//重建新请求
						request = request.newBuilder()
								.url(httpUrl)
								.build();
						return chain.proceed(request);
					}
				}})
				.build();
		return RetrofitClient.createService(ApiService.class);
	}

	/**
	 * 获取api接口
	 */
	public ApiService getApiLeWanService(final Context context) {
		// Same parameters and token as getApiService, sent to a different base URL.
		new RetrofitClient.RetrofitClientBuilder(context.getApplicationContext(), 0, "https://api.gamehub.example/")//application context
				.addInterceptors(new Interceptor[]{new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						HttpUrl.Builder builder = request.url().newBuilder();
						builder.addQueryParameter("network_mode", DeviceInfoUtils.networkType);
						builder.addQueryParameter("channel", AppConfig.channel);
						builder.addQueryParameter("imei", PreferenceUtils.getString(context,"key_mobile_imei"));
						builder.addQueryParameter("version", AppConfig.version);
						builder.addQueryParameter("appid", AppConfig.appId);
						builder.addQueryParameter("cid", AppConfig.cid);
						String token = PreferenceUtils.getString(context,"key_token");
						builder.addQueryParameter("token", token);
						HttpUrl httpUrl = builder.build();

						//重建新请求
						request = request.newBuilder()
								.url(httpUrl)
								.build();
						return chain.proceed(request);
					}
				}})
				.build();
		return RetrofitClient.createService(ApiService.class);
	}

	/**
	 * Clears the view reference, then disposes every subscription added through addDisposable,
	 * which ends those pending requests.
	 */
	public void detachView() {
		Log.e("BasePresenter.class", "恭喜你——接触观察者成功哟");
		this.baseView = null;
		removeDisposable();
	}

	public V getBaseView() {
		return baseView;
	}

	public void setBaseView(V baseView) {
		this.baseView = baseView;
	}

	/**
	 * 添加观察者
	 */
	public void addDisposable(Observable<?> observable, BaseObserver observer) {
		// Creates the container on first use.
		if (compositeDisposable == null) {
			compositeDisposable = new CompositeDisposable();
		}
		/*
		其次，当我们去订阅时它就是一个订阅关系，此时它的作用是添加到CompositeDisposable中统一管理，生命周期结束时一并销毁！
		 */
		compositeDisposable.add(observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(observer));
	}

	/**
	 * 添加观察者
	 */
	public void addDisposable(Observable<?> observable, ApiCallback apiCallback) {
		// Same as the BaseObserver overload; the one composite holds subscriptions of both kinds.
		if (compositeDisposable == null) {
			compositeDisposable = new CompositeDisposable();
		}
		/*
		其次，当我们去订阅时它就是一个订阅关系，此时它的作用是添加到CompositeDisposable中统一管理，生命周期结束时一并销毁！
		 */
		compositeDisposable.add(observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(apiCallback));
	}

	public void removeDisposable() {
		// clear() disposes every held subscription, and dispose() then marks the container itself
		// as disposed; if nothing was ever added the container is null and the call does nothing.
		if (compositeDisposable != null) {
			compositeDisposable.clear();
			compositeDisposable.dispose();
		}
	}

	/**
	 * 获取验证码
	 */
	public void getSmsCode(Context context, Map<String, String> map) {
		// The request comes from getApiService, so it carries the token and device parameters, and
		// its callbacks run on the main thread, where the toasts and view calls are made.
		addDisposable(getApiService(context).getSmsCode(map),new BaseObserver() {
			@Override
			public void onSuccess(Object data) {
				// Assumes the success payload is a String; any other type throws
				// ClassCastException at this cast.
				String s = (String) data;
				notifySmsSent(s);
			}

			public void notifySmsSent(String message) {
				ToastUtil.showToast(context.getApplicationContext(), "验证码已发送");
				// Needs baseView to be set; it reports SMS_CODE_SUCCESS together with the server
				// message.
				baseView.simpleMethod(SMS_CODE_SUCCESS,message);
			}

			@Override
			public void onError(String errorMsg) {
				ToastUtil.showToast(context.getApplicationContext(), "验证码发送失败:" + errorMsg);
				// A failure shows the error text in a toast and reports SMS_CODE_FAIL with the
				// same text.
				baseView.simpleMethod(SMS_CODE_FAIL,errorMsg);
			}
		}
		);
	}
}
