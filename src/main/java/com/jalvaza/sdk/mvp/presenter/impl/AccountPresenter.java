/*
 * Runs the account network calls: login, getting a generated quick-register account, and fetching
 * messages. Each call is registered through addDisposable, and its result goes to the view's
 * simpleMethod under one of the codes below. When messages arrive, the unread ones are first
 * cached in preferences under the current uid, and only then is the view notified.
 * needsAuthentication and hideKeyboard are synchronous helpers for the view.
 */
package com.jalvaza.sdk.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseView;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号相关：登录、生成快速注册账号、登录后拉取消息。Results reach the view through simpleMethod
 * with the codes below.
 */
public class AccountPresenter extends BasePresenter<BaseView> {

    /**
     * Codes passed as simpleMethod's first argument, and each decides what type the second
     * argument has. Codes 1 and 4 carry a String, 0 and 2 a UserInfo, and 3 carries either.
     */
    public static final int LOGIN_SUCCESS = 0;//登录成功，数据为UserInfo
    public static final int LOGIN_FAIL = 1;//登录失败，数据为错误信息
    public static final int RANDOM_ACCOUNT_SUCCESS = 2;//生成账号成功，数据为UserInfo
    public static final int MESSAGES_LOADED = 3;//消息拉取结束（成功或失败）
    public static final int RANDOM_ACCOUNT_FAIL = 4;//生成账号失败，数据为错误信息

    public AccountPresenter(Activity activity, BaseView baseView) {
        super(activity, baseView);
    }

    /**
     * 登录，account为用户名或手机号
     */
    public void login(String account, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("password", pwd);
        // addDisposable ties the request to this presenter's lifetime, so the callbacks below do
        // not need their own unsubscribe handling.
        addDisposable(getApiService(mContext).login(params), new BaseObserver<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                baseView.simpleMethod(LOGIN_SUCCESS, userInfo);
            }

            @Override
            public void onError(String msg) {
                baseView.simpleMethod(LOGIN_FAIL, msg);
            }
        });
    }

    /**
     * 获取服务器生成的快速注册账号
     */
    public void loadUserInfo() {
        addDisposable(getApiService(mContext).getRandomAccount(), new BaseObserver<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                baseView.simpleMethod(RANDOM_ACCOUNT_SUCCESS, userInfo);
            }

            @Override
            public void onError(String msg) {
                baseView.simpleMethod(RANDOM_ACCOUNT_FAIL, msg);
            }
        });
    }

    /**
     * 拉取消息，缓存未读消息及未读数（按当前uid），无论成功失败都回调MESSAGES_LOADED
     */
    public void loadMessages() {
        addDisposable(getApiService(mContext).getMessageList(), new BaseObserver<List<LeWanMessage>>() {
            @Override
            public void onSuccess(List<LeWanMessage> messages) {
                // Caches the unread messages before calling the view, so a view that reads the
                // cache when it handles MESSAGES_LOADED sees the new data.
                cacheUnreadMessages(mContext, messages);
                baseView.simpleMethod(MESSAGES_LOADED, messages);
            }

            @Override
            public void onError(String msg) {
                // The same code as on success, but the data is the error String rather than a
                // list, so the view must check the type before casting.
                baseView.simpleMethod(MESSAGES_LOADED, msg);
            }
        });
    }

    /**
     * 按当前uid缓存未读消息及未读数，供角标、悬浮球红点和消息列表读取
     */
    public static void cacheUnreadMessages(Context context, List<LeWanMessage> messages) {
        // A null list is treated as empty, so "[]" and a count of 0 are still written, clearing
        // any older cache for this uid.
        List<LeWanMessage> unread = new ArrayList<>();
        if (messages != null) {
            for (LeWanMessage message : messages) {
                // Only messages whose is_read is 0 count as unread, and any other value is
                // skipped.
                if (message.getIs_read() == 0) {
                    unread.add(message);
                }
            }
        }
        // Both keys include the uid read here. For uid "42" the count is stored under
        // "key_cache_lewan_size_mesage=42", so each account keeps its own cache.
        String uid = PreferenceUtils.getString(context, "key_user_uid");
        PreferenceUtils.putString(context, "key_cache_lewan_list_mesage=" + uid, new Gson().toJson(unread));
        PreferenceUtils.putInt(context, "key_cache_lewan_size_mesage=" + uid, unread.size());
    }

    /**
     * 是否需要弹出实名认证：初始化信息要求登录后弹出（is_popup为1），且用户未认证
     */
    public boolean needsAuthentication(UserInfo userInfo) {
        // Returns false when either object is null, so a call before initial info has loaded never
        // asks for verification.
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        return initialInfo != null && userInfo != null
                && 1 == initialInfo.getIs_popup()
                && 0 == userInfo.getHas_authentication();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard(View view) {
        // Needs a view attached to the window that currently has the keyboard, because its window
        // token decides which input is closed.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
