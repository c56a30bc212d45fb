/*
 * Full-screen white settings dialog whose layout is inflated but given no behaviour, plus a static
 * helper that switches a repeating alarm for the push service on or off. The helper needs no
 * dialog instance and works with any Context.
 */
package com.jalvaza.sdk.mvp.view.usercenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.service.MsgPushService;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

public class SettingDialog extends BaseDialogNewView {
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_setting"), null);
        initView(view);
        return view;
    }

    private void initView(View rootView) {

    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true).setDialogWindowBgResId(ResourceUtils.getColorResource(activity, "white"));
    }

    @Override
    protected TitleBarLayout initTitleBar(View rootView) {
        return null;
    }

    @Override
    public void loadData() {

    }

    /**
     * Enabling schedules MsgPushService with action_push_toggle and extra_toggle set to true,
     * first now and then every half hour, measured from boot and waking the device. Disabling
     * cancels that alarm; PendingIntent matching ignores extras, so the Intent built with false
     * still matches the one scheduled with true.
     */
    public static void setPushEnabled(Context context, boolean enabled) {
        Intent serviceIntent = new Intent(context, MsgPushService.class);
        serviceIntent.setAction("action_push_toggle");
        serviceIntent.putExtra("extra_toggle", enabled);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
        long triggerTime = SystemClock.elapsedRealtime();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (enabled) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }
}
