/*
 * Runs one fetch for each start. It reads the stored user uid, asks the API for the message list
 * through its BasePresenter, and passes the result to AccountPresenter.cacheUnreadMessages. It
 * then stops that start with its startId. Each path returns START_NOT_STICKY, so the system does
 * not recreate the service after killing it.
 */
package com.jalvaza.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.impl.AccountPresenter;
import com.jalvaza.sdk.utils.PreferenceUtils;

import java.util.List;

/**
 * Started by the push alarm (SettingDialog.setPushEnabled): fetches the logged-in user's messages
 * and caches the unread ones and their count under the user's keys, which the unread badges read.
 */
public class MsgPushService extends Service {

    private final BasePresenter presenter = new BasePresenter();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String uid = PreferenceUtils.getString(this, "key_user_uid");
        // A null intent counts as enabled, so only an explicit false extra_toggle skips the fetch.
        boolean enabled = intent == null || intent.getBooleanExtra("extra_toggle", true);
        if (!enabled || TextUtils.isEmpty(uid)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        presenter.addDisposable(presenter.getApiService(this).getMessageList(), new BaseObserver<List<LeWanMessage>>() {
            @Override
            public void onSuccess(List<LeWanMessage> messages) {
                AccountPresenter.cacheUnreadMessages(MsgPushService.this, messages);
                // stopSelf(startId) stops the service only when this start is the most recent one,
                // so an overlapping later start is not cut short.
                stopSelf(startId);
            }

            @Override
            public void onError(String errorMsg) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        presenter.removeDisposable();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
