/*
 * Holds the SDK's process-wide state behind one lazily created instance: the game's Activity, the
 * server init info, the logged-in uid, the floating menu helper and the latest login and recharge
 * listeners. initial must be called first with an Activity. It sets up crash logging, storage,
 * image loading and config, then fires the init and statistics requests, whose results arrive
 * later. login, logout, charge and the menu methods read the stored Activity and init info, and a
 * login dialog opens only after init info has arrived.
 */
package com.jalvaza.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.callback.InitCallback;
import com.jalvaza.sdk.api.callback.LoginCallbackListener;
import com.jalvaza.sdk.api.callback.LoginOutCallback;
import com.jalvaza.sdk.api.callback.RechargeCallback;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.cache.ImageOptionFactory;
import com.jalvaza.sdk.crash.CrashHandler;
import com.jalvaza.sdk.db.DaoHelper;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.LoginNewDialog;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.activity.paycenter.PayCenterActivity;
import com.jalvaza.sdk.utils.AppConfig;
import com.jalvaza.sdk.utils.DeviceInfoUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.spiritmenu.SpiritMenuTouchHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LewanSDK extends BasePresenter {
    //hold a copy of android Activity
    private Activity activity = null;

    //singleton instance of this class
    private static LewanSDK sInstance = null;

    /**
     * Set only by a successful non-null init response; while it is null, login returns without
     * doing anything.
     */
    private InitialInfo initialInfo; // initialization info

    //main menu on screen
    private SpiritMenuTouchHelper spiritMenuHelper;
    /**
     * Created on first use by getExecutor and never replaced, so every executeRunnable task shares
     * one cached pool.
     */
    private ExecutorService executor;
    /**
     * A null or empty uid means no user is logged in; login opens the dialog only then, and both
     * logout methods reset it to "".
     */
    private String uid;


    public Context getmAct() {
        return activity;
    }

    public SpiritMenuTouchHelper getmSpiritMenuHelper() {
        return spiritMenuHelper;
    }

    private LoginCallbackListener loginCallbackListener;
    private RechargeCallback rechargeCallback;


    public void setmUid(String uid) {
        this.uid = uid;
    }

    public String getmUid() {
        return uid;
    }

    /**
     * Set by the game through setmFragAct; floating-menu item clicks do nothing but toast until it
     * is set.
     */
    private FragmentActivity fragmentActivity = null;


    public void setmFragAct(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }


    public FragmentActivity getmFragAct() {
        return fragmentActivity;
    }


    public InitialInfo getmInitialInfo() {
        return initialInfo;
    }


    /**
     * get singleton instance of this class.
     */
    public static LewanSDK getInstance() {
        // The unsynchronized check is a fast path; createInstance checks again under the class
        // lock, so threads racing here still share one instance.
        if (null == sInstance) {
            createInstance();
        }
        return sInstance;
    }


    private static synchronized void createInstance() {
        if (null == sInstance) {
            sInstance = new LewanSDK();
        }
    }

    /**
     * initialization. the context must be an Activity, otherwise null is returned.
     */
    public LewanSDK initial(Context context, final InitCallback callback) {
        try {
            // A non-Activity context makes this cast throw, so setup stops before anything else
            // runs and the Activity field keeps its earlier value.
            this.activity = (Activity) context;
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail("context is not Activity");
            }

            return null;
        }


        //init exception collector
        CrashHandler.getInstance().init(context.getApplicationContext());

        // Called only for its side effect of creating the shared database helper with the
        // application context.
        DaoHelper.getInstance(context.getApplicationContext());
        //initial image loader
        HttpImageLoader.init(context.getApplicationContext());

        ImageOptionFactory.initOption(context.getApplicationContext());

        //device info collector
        DeviceInfoUtils.init(context.getApplicationContext());

        //basic LeWanSDK config info
        AppConfig.init(context.getApplicationContext());

        // This cast cannot fail, because the same cast already succeeded above.
        spiritMenuHelper = new SpiritMenuTouchHelper((Activity) context);
        spiritMenuHelper.setSubMenuClickListener(itemClickListener);

        // Returns before the requests finish, so the caller learns the outcome only through the
        // callback.
        initServices(context.getApplicationContext(), callback);

        return this;
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * execute runnable
     */
    public void executeRunnable(Runnable runnable) {
        getExecutor().execute(runnable);
    }


    /**
     * Starts two independent requests registered with addDisposable; the init result drives the
     * game's callback, while the statistics result only sets a preference.
     */
    private void initServices(final Context context, final InitCallback callback) {

        // initialInfo is stored before the callback is told of success, so a game may call login
        // from onSuccess.
        addDisposable(getLeWanSdkInitService(context).init(), new BaseObserver<InitialInfo>() {
            @Override
            public void onSuccess(InitialInfo info) {
                // A null payload leaves any earlier info in place but is still reported to the
                // game as success.
                if (null != info) {
                    initialInfo = info;
                }

                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (null != callback) {
                    callback.onFail(errorMsg);
                }
            }
        });


// 计数
        addDisposable(getStatService(context).sendStatistics(), new BaseObserver<BaseModel>() {
            @Override
            public void onSuccess(BaseModel objectBaseModel) {
                // The first-use flag is written as true whether the statistics call succeeds or
                // fails.
                PreferenceUtils.putBoolean(context, "key_first_use", true);
            }

            @Override
            public void onError(String errorMsg) {
                PreferenceUtils.putBoolean(context, "key_first_use", true);
            }
        });


    }


    /**
     * 隐藏悬浮球菜单
     */
    public void hideSpiritMenu() {
        if (spiritMenuHelper != null) {
            spiritMenuHelper.removeMenu();
        }
    }


    public void login(LoginCallbackListener loginCallbackListener) {
        // Each failing check only shows a toast; when init info is still null or a uid is already
        // set, the call does nothing and the listener is never invoked.
        if (loginCallbackListener == null)
            ToastUtil.showToast(activity, "loginCallbackListener is empty");
        else if (activity == null)
            ToastUtil.showToast(activity, "activity is empty");
        else if (initialInfo != null) {
            this.loginCallbackListener = loginCallbackListener;
            if (TextUtils.isEmpty(uid)) {
                LoginNewDialog loginNewDialog = new LoginNewDialog();
                loginNewDialog.show(activity.getFragmentManager(), "LoginNewDialog");
            }
        }
    }


    /**
     * 用户注销登录态
     */
    public void logout() {
        // Reopens the login dialog with the listener saved by the last login call, so nothing
        // appears if login was never called.
        setmUid("");
        hideSpiritMenu();
        login(loginCallbackListener);
    }


    public void logout(LoginOutCallback logoutCallback) {
        // Unlike logout(), this clears the session without reopening the login dialog.
        setmUid("");
        hideSpiritMenu();
        if (logoutCallback != null) {
            logoutCallback.exitSuccess();
        }
    }

    public LoginCallbackListener getmLoginCallListener() {
        return loginCallbackListener;
    }

    public RechargeCallback getmRechargeCallBack() {
        return rechargeCallback;
    }


    /**
     * 游戏的回调地址
     */

    public LewanSDK setNotifyUrl(final String notifyUrl) {
        // Written through the stored Activity, so initial must have run first.
        PreferenceUtils.putString(activity, "key_notifi_url", notifyUrl);
        return this;
    }


    /**
     * login:显示乐玩菜单
     */
    public void showSpiritMenu(Activity activity) {
        // The menu appears only when the local database holds a user matching the uid saved in
        // preferences.
        List<UserInfo> userList = UserInfoDao.queryByShortUid(PreferenceUtils
                .getString(activity, "key_user_uid"));
        if (spiritMenuHelper != null && userList != null && userList.size() > 0) {
            spiritMenuHelper.addMenu();
        }
    }


    /*充值*/
    public void charge(String serviceName, String orderPrice, String cpInfo, final RechargeCallback rechargeCallback) {
        if (rechargeCallback == null) {
            ToastUtil.showToast(activity,"empty callback");
            return;
        }
        // Stored before the amount is checked, so a rejected call still replaces the previous
        // listener.
        this.rechargeCallback = rechargeCallback;

        if (TextUtils.isEmpty(orderPrice)) {
            ToastUtil.showToast(fragmentActivity,"请输入金额");
            return;
        } else {
            try {
                // The parse only validates; the original string is passed on unchanged, so "6.00"
                // is sent as "6.00" while "6元" is rejected here.
                Double.parseDouble(orderPrice);
            } catch (Exception e) {
                ToastUtil.showToast(fragmentActivity,"金额传输格式错误");
                return;
            }
            UserPayBean userPayBean = new UserPayBean(serviceName, orderPrice, cpInfo);
            PayCenterActivity payCenterFragment = PayCenterActivity.newInstance(userPayBean);
            // The pay center is a fragment shown as a dialog on the stored Activity's fragment
            // manager.
            payCenterFragment.show(activity.getFragmentManager(), "PayCenterActivity");


        }
    }


    /**
     * 悬浮球菜单Item 点击事件
     */
    private SpiritMenuTouchHelper.SubMenuClickListener itemClickListener = new SpiritMenuTouchHelper.SubMenuClickListener() {
        @Override
        public void clickItem(int position) {
            if (fragmentActivity == null) {
                ToastUtil.showToast(activity,"empty fragmentActivity");
                return;
            }
            spiritMenuHelper.onActivityState(fragmentActivity, position);
        }
    };
}
