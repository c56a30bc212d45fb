/*
 * Shows the logged-in user's account page: avatar, name, uid, last login time, masked bound phone,
 * unread message count and, unless the initial info hides it, the coin balance. The user is read
 * from the local UserInfoDao cache by the uid stored in preferences. Each menu row carries an
 * integer tag, and one shared click listener maps that tag to the child dialog to open. RxBus
 * subscriptions keep the balance and the unread count current while the dialog is open, and both
 * dismiss paths call RxBus unsubscribe. Phone bind and unbind results come back through
 * BindPhoneDialog's listener, which refreshes the held user and the masked number.
 */
package com.jalvaza.sdk.mvp.view.usercenter;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.bus.RxBus;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.model.pay.UserPayBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.impl.AccountPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseWarnDialog;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.mvp.view.login.FindAccountWayAndResetPwdDialog;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.message.MessageListDialog;
import com.jalvaza.sdk.mvp.view.pay.operate.RechargeLecoinDialog;
import com.jalvaza.sdk.mvp.view.pay.record.PayRecordDialog;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.TimeRender;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 用户中心Dialog
 */
public class UserCenterDialog extends BaseDialogNewView {
    /**
     * Taken from LewanSDK in initViews. When it is null, the customer QQ text is left unset and
     * showConsumeRecord never reveals the balance row.
     */
    private InitialInfo initialInfo;
    /**
     * Holds the first cached row for the stored uid. If no row is found it stays null: the header
     * fields keep their layout defaults, no UserInfo subscription is made, and the phone rows only
     * show a toast.
     */
    private UserInfo userInfo;
    private TextView bindPhoneView;
    /**
     * Flips on each tap of the login time text, so every second tap shows the version name toast
     * and resets the flag.
     */
    private boolean itemClickToggle;
    /**
     * Shared by every item row, so the one-second guard applies across different rows, not per
     * row.
     */
    private long lastClickTime;
    private int unreadCount = 0;

    public UserCenterDialog() {

    }

    public static UserCenterDialog newInstance() {
        return new UserCenterDialog();
    }

    private void initViews(final View contentView) {
        ImageView iconImageView = (ImageView) findViewByName(contentView, "iv_personal_icon_recharge_personal_dialog");
        TextView nameTextView = (TextView) findViewByName(contentView, "tv_personal_name_recharge_personal_dialog");
        TextView uidTextView = (TextView) findViewByName(contentView, "tv_personal_uid_recharge_personal_dialog");
        TextView loginTextView = (TextView) findViewByName(contentView, "tv_personal_login_time_recharge_personal_dialog");
        TextView customerNumberView = (TextView) findViewByName(contentView, "tv_customer_number");
        initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if (initialInfo != null) {
            customerNumberView.setText("QQ:" + initialInfo.getService_qq());
        }
        //消费记录
        View consumeRecordView = findViewByName(contentView, "ll_recharge_record_recharge_personal_dialog");
        // The tags are the switch cases in setItemClickListener: 0 pay records, 2 messages, 3
        // customer service, 4 phone binding, 5 password, 6 help. Tag 1 is set on the balance row
        // only inside showConsumeRecord.
        consumeRecordView.setTag(0);
        setItemClickListener(consumeRecordView);
        //消息记录
        View messageView = findViewByName(contentView, "ll_message_center_recharge_personal_dialog");
        messageView.setTag(2);
        setItemClickListener(messageView);
        //联系客服
        View customerView = findViewByName(contentView, "ll_customer_recharge_personal_dialog");
        customerView.setTag(3);
        setItemClickListener(customerView);
        //解除或者绑定手机号
        View unbindPhoneView = findViewByName(contentView, "ll_binding_phone_recharge_personal_dialog");
        unbindPhoneView.setTag(4);
        setItemClickListener(unbindPhoneView);
        //修改密码
        View modifyPasswordView = findViewByName(contentView, "ll_edit_password_recharge_personal_dialog");
        modifyPasswordView.setTag(5);
        setItemClickListener(modifyPasswordView);
        //帮助中心
        View helpCenterView = findViewByName(contentView, "ll_help_recharge_personal_dialog");
        helpCenterView.setTag(6);
        setItemClickListener(helpCenterView);
        refreshUnreadMessage((TextView) findViewByName(contentView, "tv_unread_message"));
        bindPhoneView = (TextView) findViewByName(contentView, "tv_bind_phone");
        // queryByShortUid may return several rows; only the first is used, the same way the
        // authentication dialog picks its cached row.
        List<UserInfo> userInfoList = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid"));
        if (userInfoList != null && userInfoList.size() > 0) {
            userInfo = userInfoList.get(0);
        }
        if (userInfo != null) {
            // Has no effect when initialInfo is null or hide_lbpay is 1.
            showConsumeRecord(contentView);
            HttpImageLoader.loadCircle(activity, iconImageView, userInfo.getAvatar_url(), 3, getDimenPx("dp_80"));
            nameTextView.setText(userInfo.getUsername());
            uidTextView.setText(activity.getString(ResourceUtils.getStringResource(activity, "account"), userInfo.getShort_uid()));
            long lastLoginTime = userInfo.getLastLoginTime();
            String formatString = TimeRender.getFormatString(lastLoginTime, "MM月dd日 HH:mm");
            loginTextView.setText(activity.getString(ResourceUtils.getStringResource(activity, "login_time"), formatString));
            updateBindPhoneText();
            loginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!itemClickToggle) {
                        itemClickToggle = true;
                    } else {
                        ToastUtil.showToast(activity, getStringRes("version_name"));
                        itemClickToggle = false;
                    }
                }
            });
            // Only the amount is copied from the posted UserInfo into the held one, and then the
            // balance row is redrawn. The event's other fields are ignored.
            RxBus.getInstance().subscribe(activity, UserInfo.class, new Consumer<UserInfo>() {
                @Override
                public void accept(UserInfo userInfo) throws Exception {
                    handleUserInfo(userInfo);
                }

                public void handleUserInfo(UserInfo userInfo) throws Exception {
                    if (userInfo != null) {
                        // The lambda parameter shadows the field, so the held user is reached
                        // through UserCenterDialog.this.
                        UserCenterDialog.this.userInfo.setAmount(userInfo.getAmount());
                        UserCenterDialog.this.showConsumeRecord(contentView);
                    }
                }
            });
        }
    }

    private void showConsumeRecord(final View contentView) {
        // The balance row and its divider stay as laid out unless initial info exists and
        // hide_lbpay is not 1.
        if (initialInfo != null && initialInfo.getHide_lbpay() != 1) {
            // Posted to the UI thread because this method is also called from the RxBus consumer,
            // whose delivery thread RxBus decides.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View consumeDetailsView = findViewByName(contentView, "ll_consume_record_recharge_personal_dialog");
                    View lineView = findViewByName(contentView, "ll_consume_record_recharge_personal_dialog_line");
                    consumeDetailsView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    //乐币显示
                    TextView leCoinNumberView = (TextView) findViewByName(contentView, "tv_le_coin_number");
                    if (userInfo != null) {
                        String leBiStr = activity.getString(ResourceUtils.getResourceId(activity, "string", "user_center_lecoin_balance_number"), userInfo.getAmount());
                        // The formatted balance string goes to ClipboardUtil.highlightText
                        // together with color_249dec as the color and ':' and '个' as the two
                        // markers.
                        leCoinNumberView.setText(ClipboardUtil.highlightText(activity, leBiStr, ResourceUtils.getResourceId(activity, "color", "color_249dec"), ":", "个"));
                    }
                    // Because the tag and listener are set here and not in initViews, the recharge
                    // row only becomes clickable once it has been made visible.
                    consumeDetailsView.setTag(1);
                    setItemClickListener(consumeDetailsView);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the subscribe calls in initViews and refreshUnreadMessage. onDismiss makes
        // the same call.
        RxBus.getInstance().unsubscribe();
    }


    private void updateBindPhoneText() {
        String phone = userInfo.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            // Masking keeps the first three characters and everything from index 7 on. With
            // 13812345678, substring(3) has 8 characters, so the prefix is phone.substring(0, 3) =
            // 138, and the text becomes 138****5678(已绑定). The number needs at least seven
            // characters for substring(7).
            String substring = phone.substring(3);
            String str = phone.substring(0, phone.length() - substring.length()) + "****" + phone.substring(7) + "(已绑定)";
            bindPhoneView.setText(str);
        } else {
            bindPhoneView.setText(getStringRes("unbind_phone_tips"));
        }
    }

    private void setItemClickListener(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click pretreatment
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - lastClickTime;
                lastClickTime = currentTime;
                if (diffTime < 1000) {
                    lastClickTime = 0;
                    return;
                }
                Object tag = v.getTag();
                if (tag == null) return;
                int viewId = (int) tag;
                switch (viewId) {
                    case 0:
                        PayRecordDialog payRecordDialog = PayRecordDialog.newInstance(0);
                        addAndShowFragment(payRecordDialog);
                        break;
                    case 1:
                        RechargeLecoinDialog dialog = RechargeLecoinDialog.newInstance(new UserPayBean("", "0", ""));
                        addAndShowFragment(dialog);
                        break;
                    case 2:
                        MessageListDialog messageListDialog = MessageListDialog.newInstance();
                        addAndShowFragment(messageListDialog);
                        break;
                    case 3:
                        BaseWarnDialog warnDialog = BaseWarnDialog.newInstance(new String[]{getStringRes("jump_qq_warn_content"), getStringRes("Ensure")});
                        warnDialog.setListener(new BaseWarnDialog.WarnDialogListener() {
                            @Override
                            public void onConfirm() {
                                // Initial info is read again at confirm time rather than taken
                                // from the field. If it is null, confirming does nothing.
                                InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
                                if (null != initialInfo) {
                                    try {
                                        // Builds a QQ chat URI from the service QQ number. If
                                        // startActivity throws, for example when no installed app
                                        // can open the URI, the exception is caught and a short
                                        // toast asks the user to install mobile QQ.
                                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + initialInfo.getService_qq();
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.show_short(activity, "请安装手机QQ");
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        warnDialog.show(activity.getFragmentManager(), "BaseWarnDialog");
                        break;
                    case 4:
                        // The phone and password rows need the cached user; without it a plain
                        // toast is shown and nothing opens.
                        if (userInfo == null) {
                            ToastUtil.showToast(activity, "empty userInfo");
                            return;
                        }
                        // A bound number goes through a confirm dialog first and then opens
                        // BindPhoneDialog in TYPE_UNBIND. With no number, BindPhoneDialog opens
                        // directly in TYPE_REBIND so the user can bind one.
                        if (!TextUtils.isEmpty(userInfo.getMobile())) {
                            showUnbindPhoneWarn();
                        } else {
                            showBindPhoneDialog(BindPhoneDialog.TYPE_REBIND);
                        }
                        break;
                    case 5:
                        if (userInfo == null) {
                            ToastUtil.showToast(activity, "empty userInfo");
                            return;
                        }
                        // Resetting the password by uid is only offered once a phone is bound;
                        // otherwise the user is sent to bind a phone first.
                        if (TextUtils.isEmpty(userInfo.getMobile())) {
                            showBindPhoneDialog(BindPhoneDialog.TYPE_REBIND);
                        } else {
                            FindAccountWayAndResetPwdDialog resetPwdDialog = FindAccountWayAndResetPwdDialog.newInstance(FindAccountWayAndResetPwdDialog.TYPE_RESET_BY_UID, "");
                            resetPwdDialog.show(activity.getFragmentManager(), "FindAccountWayAndResetPwdDialog");
                        }
                        break;
                    case 6:
                        WebDialog webDialog = WebDialog.newInstance(getStringRes("title_help_center"),
                                "https://user.gamesdk.example/nativeapp/page/help", WebDialogLayoutEnums.LAYOUT_NAME_DEFAULT.getLayoutName());
                        addAndShowFragment(webDialog);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Cancelling does nothing. Confirming opens BindPhoneDialog in TYPE_UNBIND with the held user.
     */
    private void showUnbindPhoneWarn() {
        final BaseWarnDialog warnDialog = BaseWarnDialog.newInstance(getStringRes("unbind_phone_warn_tips"), getStringRes("Ensure"), getStringRes("jalvaza_lewan_pay_cancel"));
        warnDialog.setListener(new BaseWarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                showBindPhoneDialog(BindPhoneDialog.TYPE_UNBIND);
            }

            @Override
            public void onCancel() {

            }
        });
        warnDialog.show(activity.getFragmentManager(), "BaseWarnDialog");
    }

    private void showBindPhoneDialog(int type) {
        BindPhoneDialog bindPhoneDialog = BindPhoneDialog.newInstance(userInfo, type);
        bindPhoneDialog.setListener(new BindPhoneDialog.OnPhoneBoundListener() {
            @Override
            public void onPhoneBound(UserInfo userInfo) {
                // The returned user replaces the held one only when a user was already held. An
                // empty mobile on the returned user selects the unbind toast, and a non-empty one
                // selects the bind toast, before the masked text is refreshed.
                if (UserCenterDialog.this.userInfo != null) {
                    UserCenterDialog.this.userInfo = userInfo;
                    if (!TextUtils.isEmpty(UserCenterDialog.this.userInfo.getMobile())) {
                        ToastUtil.showToast(activity.getApplicationContext(), "绑定手机号码成功");
                    } else {
                        ToastUtil.showToast(activity.getApplicationContext(), "解除手机号码成功");
                    }
                    updateBindPhoneText();
                }
            }
        });
        bindPhoneDialog.show(activity.getFragmentManager(), "BindPhoneDialog");
    }

    @Override
    protected BasePresenter createPresenter() {
        return createUserCenterPresenter();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        RxBus.getInstance().unsubscribe();
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_user_center"),
                null);
        initViews(view);
        return view;
    }

    /**
     * Builds an AccountPresenter bound to the activity and this dialog, where the authentication
     * dialog uses a plain BasePresenter.
     */
    protected AccountPresenter createUserCenterPresenter() {
        return new AccountPresenter(activity, UserCenterDialog.this);
    }

    @Override
    public void loadData() {
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Full-screen window with a color_f5f5f5 background instead of a fixed width and height.
        return new BaseDialogParams(activity)
                .setFullScreen(true)
                .setDialogWindowBgResId(ResourceUtils.getColorResource(activity, "color_f5f5f5"));
    }

    @Override
    protected TitleBarLayout initTitleBar(View rootView) {
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewByName(rootView, "tbl_account_layout");
        titleBarLayout.setTitleLayoutBackground(getColorRes("transparent"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(0);
        titleBarLayout.setRightImage(0);
        titleBarLayout.setBottomLineStyle(false, 0, 0);
        titleBarLayout.setRightImage(0);
        // The right-side text is the close control, and it dismisses every dialog on DialogStack,
        // not just this one.
        titleBarLayout.setRightText(getStringRes("main_activity_sdk_close"), getColorRes("white"));
        titleBarLayout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissAll();
            }
        });
        return null;
    }

    private void refreshUnreadMessage(final TextView tvUnreadMessage) {
        String uid = PreferenceUtils.getString(activity, "key_user_uid");
        // The unread count is stored per user under the fixed prefix plus the uid, and defaults to
        // 0, which hides the badge. For example, uid 1001 reads the key
        // key_cache_lewan_size_mesage=1001.
        unreadCount = PreferenceUtils.getInt(activity, "key_cache_lewan_size_mesage=" + uid, 0);
        if (unreadCount == 0) {
            tvUnreadMessage.setVisibility(View.GONE);
        } else {
            tvUnreadMessage.setVisibility(View.VISIBLE);
            tvUnreadMessage.setText(unreadCount + "条未读");
        }
        RxBus.getInstance().subscribe(activity, LeWanMessage.class, new Consumer<LeWanMessage>() {
            @Override
            public void accept(LeWanMessage leWanMessage) throws Exception {
                handleMessage(leWanMessage);
            }

            // The event's content is not used; each LeWanMessage only triggers a fresh read of the
            // stored count.
            public void handleMessage(LeWanMessage leWanMessage) throws Exception {
                String uid = PreferenceUtils.getString(activity, "key_user_uid");
                unreadCount = PreferenceUtils.getInt(activity, "key_cache_lewan_size_mesage=" + uid, 0);
                // At zero, the unread marker is also hidden on the floating spirit menu when its
                // helper exists, and on a MainActivity found on DialogStack. A non-zero count only
                // updates this dialog's badge text.
                if (unreadCount == 0) {
                    tvUnreadMessage.setVisibility(View.GONE);
                    if (LewanSDK.getInstance().getmSpiritMenuHelper() != null) {
                        LewanSDK.getInstance().getmSpiritMenuHelper().hideMsgSign();
                    }
                    DialogFragment dialogFragment = DialogStack.getInstance().findByClass(MainActivity.class);
                    if (dialogFragment instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) dialogFragment;
                        mainActivity.setMsgSignVisible(false);
                    }

                } else {
                    tvUnreadMessage.setVisibility(View.VISIBLE);
                    tvUnreadMessage.setText(unreadCount + "条未读");
                }
            }
        });
    }
}
