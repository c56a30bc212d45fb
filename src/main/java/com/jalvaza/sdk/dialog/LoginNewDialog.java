/*
 * Runs the SDK's full-screen login dialog. It merges stored accounts into the local user table,
 * pre-fills the newest one, and sends the login through AccountPresenter, whose results come back
 * to simpleMethod as numbered codes. Code 0 saves the logged-in user and records whether this is a
 * first login and when the last one was. Code 3 reloads that user, decides whether authentication
 * is needed and calls fetchNoticeAndFinishLogin. That method reports success to the SDK listener,
 * picks the notice or authentication dialog to show, and dismisses this one. The account-picker
 * popup uses sizes and positions captured after the first layout pass, so it only works once
 * layout has run.
 */
package com.jalvaza.sdk.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.bus.RxBus;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.db.local.AccountStore;
import com.jalvaza.sdk.db.local.AppAccountStore;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.account.FindAccountResult;
import com.jalvaza.sdk.mvp.model.strategy.NoticeBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.presenter.impl.AccountPresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.login.ForgetAccountPwdDialog;
import com.jalvaza.sdk.mvp.view.login.RegisterDialog;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.strategy.NoticeAfterLoginDialog;
import com.jalvaza.sdk.mvp.view.usercenter.SettingDialog;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;
import com.jalvaza.sdk.utils.AccountPopupHelper;
import com.jalvaza.sdk.utils.KeyboardStateHelper;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.TimeRender;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.CustomPopupWindow;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

public class LoginNewDialog extends BaseDialogNewView {

    public static final int MODE_ACCOUNT = 0;
    public static final int MODE_PHONE = 1;
    public static final int MODE_QUICK = 2;
    public static final int MODE_OTHER = 3;

    private EditText accountInput;
    private EditText passwordInput;
    private TextView loginButton;
    private ImageView arrowIcon;
    private View rootView;
    private View loginRoot;
    private CheckBox showPwdBox;

    // Popup for account selection
    private CustomPopupWindow accountPopup;
    /**
     * True while the popup is open with the arrow pointing up. showAccountPopup sets it and the
     * popup's dismiss listener clears it.
     */
    private boolean accountListShowing;
    /**
     * Width of the account row, measured after the first layout and passed to the popup as its
     * width. It is 0 until then.
     */
    private int anchorWidth;
    /**
     * Window coordinates of the selector anchor, measured once after the first layout and used to
     * place the popup.
     */
    private int popupX;
    private int popupY;

    /**
     * Time of the last accepted title-bar click, used to throttle account generation to one
     * request per second.
     */
    private long lastClickTime;

    /**
     * Set when the account selector is tapped while the keyboard is open. onKeyboardHidden clears
     * it and then opens the popup, so the popup waits until the keyboard has gone.
     */
    private boolean pendingLogin;
    /**
     * Password typed for the login in progress. Code 0 of simpleMethod stores it with the user
     * only if the save-password box is checked.
     */
    private String pendingPassword;

    private CheckBox savePwdBox;
    private boolean loginSucceeded;
    /**
     * User from the last login or generation result. The notice callbacks read it to report uid
     * and token.
     */
    private UserInfo currentUser = null;
    /**
     * Previous login time of the returning user, read from the stored row before it is
     * overwritten. The notice logic compares its day with today's.
     */
    private long lastLoginTime;

    /**
     * Set when the logged-in short uid was not yet in the local table, which always triggers the
     * notice dialog.
     */
    private boolean firstLogin;

    // Whether user needs to complete authentication
    private boolean needAuthentication;

    @Override
    public BasePresenter createPresenter() {
        // Returns an AccountPresenter, because every presenter call in this class casts presenter
        // back to that type.
        return createAccountPresenter();
    }

    /**
     * Initialize login views
     */
    public void initViews(View view) {
        rootView = view;
        // The title bar gets its look here; bindGenerateAccount below fetches it again to attach
        // the click handler.
        initTitleBar(view);
        // Sync accounts from both stores into the local DB
        syncStoredAccounts();
        View accountAnchor = findViewByName(view, "rl_account_layout");
        loginRoot = findViewByName(view, "loginViewRoot");
        accountInput = (EditText) findViewByName(view, "et_account");
        passwordInput = (EditText) findViewByName(view, "et_password");
        loginButton = (TextView) findViewByName(view, "tv_login");
        arrowIcon = (ImageView) findViewByName(view, "iv_select_account");
        showPwdBox = (CheckBox) findViewByName(view, "cb_passowrd");
        savePwdBox = (CheckBox) findViewByName(view, "cb_savePwd");
        // Pre-fill from DB accounts
        List<UserInfo> dbList = UserInfoDao.queryAll();
        if (dbList != null && dbList.size() > 0) {
            UserInfo first = dbList.get(0);
            // A mobile number is preferred over the username, matching the text the account popup
            // puts in the field.
            String username = TextUtils.isEmpty(first.getMobile()) ? first.getUsername() : first.getMobile();
            accountInput.setText(username);
            // With a stored password the save box is checked and the show-password box is
            // disabled. The password watcher re-enables it once the field is emptied.
            if (!TextUtils.isEmpty(first.getPassword())) {
                passwordInput.setText(first.getPassword());
                savePwdBox.setChecked(true);
                showPwdBox.setEnabled(false);
            } else {
                savePwdBox.setChecked(false);
                showPwdBox.setEnabled(true);
            }
        }

        TextView forgetPwd = (TextView) findViewByName(view, "tv_forget_accountPwd");
        bindLoginButton(passwordInput);
        bindShowPasswordToggle(showPwdBox);
        bindGenerateAccount();
        bindForgetPassword(forgetPwd);
        // Clear password when account field is shortened
        accountInput.addTextChangedListener(new TextWatcher() {
            // Starts at 0, and this watcher is attached after the pre-fill, so the first edit only
            // records the length. For example, with "player01" pre-filled, deleting one character
            // gives 7, which is not below 0, so nothing is cleared.
            private int previousLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shortening the field, for example from "ab" to "a" (1 < 2), clears the password
                // and resets the SDK uid to "". Any setText that makes the text shorter also
                // triggers this.
                if (s.length() < previousLength) {
                    passwordInput.setText("");
                    LewanSDK.getInstance().setmUid("");
                }
                previousLength = s.length();
            }
        });

        // Move cursor to end of password text
        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String pwd = passwordInput.getText().toString().trim();
                if (!TextUtils.isEmpty(pwd)) {
                    passwordInput.setSelection(pwd.length());
                }
                return false;
            }
        });

        // Hide the soft keyboard and consume the touch when it is shown
        accountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the keyboard is hidden this returns false, so the field takes focus and
                // opens the keyboard as normal.
                boolean isOpen = KeyboardStateHelper.get(activity).isKeyboardShown();
                if (isOpen) {
                    AccountPresenter p = (AccountPresenter) presenter;
                    p.hideKeyboard(accountInput);
                    return true;
                }
                return false;
            }
        });

        // Obtain the anchor view size
        accountAnchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so its work runs only on the first layout
                // pass.
                accountAnchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                anchorWidth = accountAnchor.getWidth();
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                if (!isPortrait) {
                    int[] location = new int[2];
                    accountAnchor.getLocationOnScreen(location);
                }
                // The selector's click handler is bound only here. Taps before the first layout do
                // nothing, but anchorWidth is always set by the time the popup can open.
                bindAccountSelectButton(accountAnchor);
            }
        });
        final View anchor = findViewByName(view, "accountSelect_anchor");
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int[] location = new int[2];
                // Window coordinates are used because showAtLocation places the popup relative to
                // loginRoot's window.
                anchor.getLocationInWindow(location);
                popupX = location[0];
                popupY = location[1];
            }
        });
        // A FindAccountResult event puts the recovered uid in the account field and clears the
        // password.
        RxBus.getInstance().subscribe(getActivity(), FindAccountResult.class, new Consumer<FindAccountResult>() {
            @Override
            public void accept(FindAccountResult val) throws Exception {
                onResult(val);
            }

            public void onResult(final FindAccountResult result) throws Exception {
                if (result != null) {
                    // Views are changed only on the UI thread, whichever thread delivers the
                    // event.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            passwordInput.setText("");
                            accountInput.setText(result.getUid());
                        }
                    });
                }
            }
        });
        // A UserInfo event clears the password when the typed account equals that user's mobile,
        // username or uid. Each check requires both strings to be non-empty.
        RxBus.getInstance().subscribe(getActivity(), UserInfo.class, new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo val) throws Exception {
                onUserInfo(val);
            }

            public void onUserInfo(final UserInfo info) throws Exception {
                if (info != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String input = accountInput.getText().toString().trim();
                            if (!TextUtils.isEmpty(info.getMobile()) && !TextUtils.isEmpty(input) && input.equals(info.getMobile())) {
                                passwordInput.setText("");
                            }
                            if (!TextUtils.isEmpty(info.getUsername()) && !TextUtils.isEmpty(input) && input.equals(info.getUsername())) {
                                passwordInput.setText("");
                            }
                            if (!TextUtils.isEmpty(info.getUid()) && !TextUtils.isEmpty(input) && input.equals(info.getUid())) {
                                passwordInput.setText("");
                            }
                        }
                    });
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text re-enables the show-password box that the pre-fill and popup disable
                // while a stored password is shown.
                if (TextUtils.isEmpty(s)) {
                    showPwdBox.setEnabled(true);
                }
            }
        });
        KeyboardStateHelper.get(activity).setOnKeyboardChangeListener(new KeyboardStateHelper.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown() {
            }

            @Override
            public void onKeyboardHidden() {
                AccountPresenter p = (AccountPresenter) presenter;
                p.hideKeyboard(passwordInput);
                // This is the second half of the selector tap made while the keyboard was open
                // (see bindAccountSelectButton). The flag is reset before the popup opens, so a
                // later keyboard hide does not open it again.
                if (pendingLogin) {
                    pendingLogin = false;
                    showAccountPopup();
                }
            }
        });
    }

    private void bindGenerateAccount() {
        // Reuses initTitleBar, which looks up the same title-bar view and applies its setup again.
        TitleBarLayout tbl = initTitleBar(rootView);
        tbl.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                long diff = now - lastClickTime;
                lastClickTime = now;
                // For example, with the last accepted click at 4500 ms and a new one at 5000 ms,
                // diff is 500, so the click is refused. lastClickTime is then set to 0, so the
                // next click passes whatever its timing.
                if (diff >= 1000) {
                    AccountPresenter p = (AccountPresenter) presenter;
                    p.loadUserInfo();
                } else {
                    lastClickTime = 0;
                    ToastUtil.showToast(getActivity(), "账号生成中...请稍等!");
                }
            }
        });
    }

    /**
     * Clear credentials if the username or mobile matches the input
     *
     * @param userInfo user info object
     */
    public void clearCredentialsFor(UserInfo userInfo) {
        // Empty input clears only the password. If the input equals the user's username or mobile,
        // both fields are cleared; otherwise nothing changes.
        if (userInfo != null) {
            String inp = accountInput.getText().toString();
            if (TextUtils.isEmpty(inp)) {
                passwordInput.setText("");
            } else {
                String mobileOrUn;
                if (inp.equals(userInfo.getUsername())) {
                    mobileOrUn = userInfo.getUsername();
                } else if (inp.equals(userInfo.getMobile())) {
                    mobileOrUn = userInfo.getMobile();
                } else {
                    mobileOrUn = "";
                }
                if (!TextUtils.isEmpty(mobileOrUn)) {
                    accountInput.setText("");
                    passwordInput.setText("");
                }
            }
        }
    }

    /**
     * Register forget password link
     */
    private void bindForgetPassword(TextView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag passed to show lets the fragment manager find this instance.
                ForgetAccountPwdDialog.newInstance().show(getActivity().getFragmentManager(), "ForgetAccountPwdDialogContainer");
            }
        });
    }

    /**
     * Attach click listener for the account select button
     */
    private void bindAccountSelectButton(View anchor) {
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the keyboard is open, the popup is delayed until it hides; otherwise it opens
                // at once.
                boolean isOpen = KeyboardStateHelper.get(activity).isKeyboardShown();
                if (isOpen) {
                    pendingLogin = true;
                    AccountPresenter p = (AccountPresenter) presenter;
                    p.hideKeyboard(accountInput);
                } else {
                    showAccountPopup();
                }
            }
        });
    }

    /**
     * Show the account selection popup using AccountPopupHelper
     */
    private void showAccountPopup() {
        // A new popup is built on every open, with anchorWidth as its width.
        accountPopup = AccountPopupHelper.createAccountSelectPopup(this, anchorWidth, new AccountPopupHelper.OnAccountSelectListener() {
            @Override
            public void onAccountSelected(UserInfo item) {
                accountPopup.dismiss();
                // Mobile takes priority over username, the same rule as the pre-fill.
                String mobileOrUn = TextUtils.isEmpty(item.getMobile()) ? item.getUsername() : item.getMobile();
                String pwd = item.getPassword();
                accountInput.setText(mobileOrUn);
                if (!TextUtils.isEmpty(pwd)) {
                    passwordInput.setText(pwd);
                    savePwdBox.setChecked(true);
                    // Unchecking runs the toggle listener, so the field switches to its unchecked
                    // input type before the box is disabled.
                    showPwdBox.setChecked(false);
                    showPwdBox.setEnabled(false);
                } else {
                    passwordInput.setText("");
                    showPwdBox.setEnabled(true);
                    savePwdBox.setChecked(false);
                }
            }
        });
        // Uses popupX and popupY from the anchor's first layout; they stay 0 if that layout has
        // not run.
        accountPopup.showAtLocation(loginRoot, popupX, popupY);
        if (!accountListShowing) {
            arrowIcon.setImageResource(ResourceUtils.getDrawableResource(getActivity(), "jalvaza_lewan_sdk_arrow_up_normal"));
            accountListShowing = true;
        }
        // The dismiss listener restores the down arrow and clears accountListShowing, so the next
        // open sets the up arrow again.
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIcon.setImageResource(ResourceUtils.getDrawableResource(getActivity(), "jalvaza_lewan_sdk_arrow_down_press"));
                accountListShowing = false;
            }
        });
    }

    /**
     * Toggle password visibility
     */
    private void bindShowPasswordToggle(final CheckBox toggle) {
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggle.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "jalvaza_lewan_sdk_eye_open_selector"));
                    passwordInput.setInputType(128);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // any text.
                    String pwd = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(pwd)) {
                        passwordInput.setSelection(pwd.length());
                    }
                } else {
                    passwordInput.setInputType(129);
                    String pwd = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(pwd)) {
                        passwordInput.setSelection(pwd.length());
                    }
                }
            }
        });
    }

    private void bindLoginButton(final EditText pwdInput) {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String acct = accountInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                if (TextUtils.isEmpty(acct)) {
                    ToastUtil.showToast(getActivity(), ResourceUtils.getResourceId(getActivity(), "string", "input_account_empty_tip"));
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(getActivity(), ResourceUtils.getResourceId(getActivity(), "string", "input_password_empty_tip"));
                } else if (pwd.length() < 6 || pwd.length() > 20) {
                    ToastUtil.showToast(getActivity(), ResourceUtils.getResourceId(getActivity(), "string", "input_password_length_tip"));
                } else {
                    showLoading();
                    AccountPresenter p = (AccountPresenter) presenter;
                    p.login(acct, pwd);
                    // The password is kept here so that code 0 in simpleMethod can store it after
                    // the server accepts the login.
                    pendingPassword = pwd;
                    // Disabled to block repeat submits until simpleMethod code 0 or 1 enables it
                    // again.
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "blue_button_shape_unclick"));
                }
            }
        });
    }

    /**
     * Ensure DB has all accounts from both stores
     */
    private void syncStoredAccounts() {
        // Both stores are merged into UserInfoDao keyed by short uid. A record is saved only if
        // that short uid is not already in the table, so existing rows are never replaced.
        List<UserInfo> listFromAccountStore = AccountStore.getInstance(getActivity()).loadUsers();
        if (listFromAccountStore != null) {
            for (UserInfo info : listFromAccountStore) {
                boolean existing = UserInfoDao.contains(info.getShort_uid());
                if (!existing) {
                    UserInfoDao.save(info);
                }
            }
        }
        List<UserInfo> listFromAppStore = AppAccountStore.getInstance(getActivity()).loadUsers();
        if (listFromAppStore != null) {
            for (UserInfo info : listFromAppStore) {
                boolean existing = UserInfoDao.contains(info.getShort_uid());
                if (!existing) {
                    UserInfoDao.save(info);
                }
            }
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // initViews runs before the view is returned, so all listeners are in place when the
        // dialog first shows.
        View v = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_login"), null);
        initViews(v);
        return v;
    }

    /**
     * Creates the login presenter
     *
     * @return AccountPresenter instance
     */
    public AccountPresenter createAccountPresenter() {
        return new AccountPresenter(getActivity(), this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Neither back nor outside taps cancel the dialog, so it closes through the DialogStack
        // dismiss calls in the notice callbacks.
        BaseDialogParams b = new BaseDialogParams(activity).setmCancelable(false)
                .setmCanceledOnTouchOutside(false);
        b.setFullScreen(true);
        return b;
    }

    @Override
    protected TitleBarLayout initTitleBar(View titlebar) {
        // Called from initViews and again from bindGenerateAccount. Each call applies the same
        // settings to the same title bar and returns it.
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewByName(titlebar, "tbl_account_layout");
        // Initialize the top of the title bar
        titleBarLayout.setTitleLayoutBackground(getColorRes("white"));
        // Set left back button to not be shown
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(ResourceUtils.getResourceId(getActivity(), "drawable", "ic_jalvaza_lewan_sdk_login_top"));
        titleBarLayout.setLeftImageIconSize(getDimenPx("dp_110"));
        titleBarLayout.setRightImage(0);
        titleBarLayout.setRightTextColor(getColorRes("color_858585"));
        titleBarLayout.setRightTextSize(14);
        // The right-hand text is the link handled by bindGenerateAccount.
        titleBarLayout.setRightText(getStringRes("register_phone_register_quick"));
        titleBarLayout.setBottomLineStyle(true, getDimenPx("dp_2"), getColorRes("color_249dec"));
        // Title bar back listener
        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty implementation
            }
        });
        return titleBarLayout;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the two RxBus subscribe calls made in initViews.
        RxBus.getInstance().unsubscribe();
    }

    @Override
    public void simpleMethod(int method, Object res) {
        switch (method) {
            // Login succeeded. The loading indicator stays up; it is hidden in code 1, the default
            // case, or when the notice request ends.
            case 0:
                loginSucceeded = true;
                loginButton.setEnabled(true);
                loginButton.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "blue_button_shape"));
                currentUser = (UserInfo) res;
                if (currentUser != null) {
                    // Token and short uid go to preferences; code 3 later reads key_user_uid to
                    // find this user again.
                    PreferenceUtils.putString(getActivity(), "key_token", currentUser.getToken());
                    PreferenceUtils.putString(getActivity(), "key_user_uid", currentUser.getShort_uid());
                    // The password is stored only when the save box is checked; otherwise an empty
                    // password is stored, so the next pre-fill leaves the field blank.
                    currentUser.setPassword(savePwdBox.isChecked() ? pendingPassword : "");
                    currentUser.setLastLoginTime(System.currentTimeMillis());
                    currentUser.setLastLoginGameName(LewanSDK.getInstance().getmInitialInfo().getName());
                    // Looks for an existing row before the save below. If found, lastLoginTime
                    // keeps the previous login time; if not, the user is marked as logging in for
                    // the first time.
                    List<UserInfo> userInfos = UserInfoDao.queryByShortUid(currentUser.getShort_uid());
                    if (userInfos != null && userInfos.size() > 0) {
                        UserInfo existing = userInfos.get(0);
                        currentUser.setHas_authentication(currentUser.getHas_authentication());
                        lastLoginTime = existing.getLastLoginTime();
                    } else {
                        firstLogin = true;
                    }
                    // Writes the user with the fresh last-login time and game name.
                    UserInfoDao.save(currentUser);
                }
                SettingDialog.setPushEnabled(getActivity(), true);
                AccountPresenter p = (AccountPresenter) presenter;
                // The presenter is asked for messages after the user is saved.
                p.loadMessages();
                break;
            // Login failed. The loading indicator goes, the button is enabled, and the SDK
            // listener's onFail gets the message; a toast appears only if onFail returns false.
            case 1:
                hideLoading();
                loginButton.setEnabled(true);
                loginButton.setBackgroundResource(ResourceUtils.getResourceId(getActivity(), "drawable", "blue_button_shape"));
                String loginFailMsg = (String) res;
                boolean failHandled = LewanSDK.getInstance().getmLoginCallListener().onFail(loginFailMsg);
                if (!failHandled) {
                    ToastUtil.showToast(activity, loginFailMsg);
                }
                break;
            // A generated account from loadUserInfo opens the register dialog with its username.
            case 2:
                currentUser = (UserInfo) res;
                RegisterDialog.newInstance(currentUser.getUsername()).show(getActivity().getFragmentManager(), "RegisterDialogContainer");
                break;
            case 3:
                // Looks up the user by the short uid saved in code 0. If no row matches,
                // currentUser keeps its earlier value.
                String uid = PreferenceUtils.getString(getActivity(), "key_user_uid");
                List<UserInfo> localList = UserInfoDao.queryByShortUid(uid);
                if (localList != null && localList.size() > 0) {
                    currentUser = localList.get(0);
                    AccountPresenter a = (AccountPresenter) presenter;
                    // The presenter decides from the stored user whether authentication must be
                    // shown later.
                    needAuthentication = a.needsAuthentication(currentUser);
                }
                // Called whether or not a stored user was found; the notice callbacks handle a
                // null currentUser.
                fetchNoticeAndFinishLogin();
                break;
            // Any other code hides the loading indicator and passes res, as a string, to onFail
            // when a listener is set.
            default:
                hideLoading();
                if (LewanSDK.getInstance().getmLoginCallListener() != null) {
                    boolean handled = LewanSDK.getInstance().getmLoginCallListener().onFail((String) res);
                    if (!handled) {
                        ToastUtil.showToast(activity, (String) res);
                    }
                }
                break;
        }
    }

    private void fetchNoticeAndFinishLogin() {
        AccountPresenter p = (AccountPresenter) presenter;
        // Requests the notice for the resource id of the SDK's init info.
        Observable<BaseModel<NoticeBean>> obs = p.getApiLeWanService(getActivity()).getNotice(LewanSDK.getInstance().getmInitialInfo().getResource_id());
        p.addDisposable(obs, new BaseObserver() {
            @Override
            public void onSuccess(Object result) {
                onNotice((NoticeBean) result);
            }

            public void onNotice(final NoticeBean bean) {
                hideLoading();
                // Without a user the login is reported as failed and no dialog is dismissed, so
                // the login dialog stays open.
                if (currentUser == null) {
                    String msg = "获取用户数据失败!";
                    boolean handled = LewanSDK.getInstance().getmLoginCallListener().onFail(msg);
                    if (!handled) {
                        ToastUtil.showToast(activity, msg);
                    }
                    return;
                }
                // Success is reported to the SDK listener before any follow-up dialog opens.
                LewanSDK.getInstance().showSpiritMenu(getActivity());
                LewanSDK.getInstance().setmUid(currentUser.getUid());
                LewanSDK.getInstance().getmLoginCallListener().onSuccess(currentUser.getUid(), currentUser.getToken());
                // A null notice skips all dialogs; only the final dismiss below runs.
                if (bean != null) {
                    String noShowId = PreferenceUtils.getString(getActivity(), "key_notice_noshow_id");
                    // The notice matches the one stored under key_notice_noshow_id.
                    // key_check_notice_no_show holds a comma-separated list of short uids; for
                    // example, "a1,b2" splits into a1 and b2, and a user in that list sees only
                    // the authentication dialog, if needed.
                    if (noShowId.equals(bean.getId())) {
                        String value = PreferenceUtils.getString(getActivity(), "key_check_notice_no_show");
                        if (currentUser != null) {
                            String[] tokenArray = value.split(",");
                            if (Arrays.asList(tokenArray).contains(currentUser.getShort_uid())) {
                                if (needAuthentication) {
                                    UserAuthenticationDialog.newInstance(currentUser, UserAuthenticationDialog.TYPE_SPIRIT).show(activity.getFragmentManager(), "UserAuthenticationDialog");
                                    DialogStack.getInstance().dismissFragment(LoginNewDialog.this);
                                }
                            } else {
                                // A first login on this device always shows the notice, with the
                                // authentication flag passed on through the bean.
                                if (firstLogin) {
                                    loginRoot.setVisibility(View.INVISIBLE);
                                    NoticeAfterLoginDialog dialog = NoticeAfterLoginDialog.newInstance(bean);
                                    bean.setNeedShowAuthentication(needAuthentication);
                                    dialog.show(getActivity().getFragmentManager(), "NoticeAfterLoginDialog");
                                    DialogStack.getInstance().dismissFragment(LoginNewDialog.this);
                                } else {
                                    // Compares calendar days, not elapsed time. A login late
                                    // yesterday and one early today give different strings, so the
                                    // notice shows even if less than 24 hours have passed.
                                    String lastLoginDate = TimeRender.getFormatString(lastLoginTime, "yyyy-MM-dd");
                                    String nowDate = TimeRender.getFormatString(System.currentTimeMillis(), "yyyy-MM-dd");
                                    boolean isNewDay = !lastLoginDate.equals(nowDate);
                                    if (isNewDay) {
                                        loginRoot.setVisibility(View.INVISIBLE);
                                        NoticeAfterLoginDialog dialog = NoticeAfterLoginDialog.newInstance(bean);
                                        bean.setNeedShowAuthentication(needAuthentication);
                                        dialog.show(getActivity().getFragmentManager(), "NoticeAfterLoginDialog");
                                        DialogStack.getInstance().dismissFragment(LoginNewDialog.this);
                                    } else if (needAuthentication) {
                                        UserAuthenticationDialog.newInstance(currentUser, UserAuthenticationDialog.TYPE_SPIRIT).show(activity.getFragmentManager(), "UserAuthenticationDialog");
                                        DialogStack.getInstance().dismissFragment(LoginNewDialog.this);
                                    }
                                }
                            }
                        }
                    } else {
                        // A notice that differs from the stored one is always shown.
                        loginRoot.setVisibility(View.INVISIBLE);
                        bean.setNeedShowAuthentication(needAuthentication);
                        NoticeAfterLoginDialog dialog = NoticeAfterLoginDialog.newInstance(bean);
                        dialog.show(getActivity().getFragmentManager(), "NoticeAfterLoginDialog");
                        DialogStack.getInstance().dismissFragment(LoginNewDialog.this);
                    }
                }
                // 不弹公告和认证时登录框也关闭（已关闭的不会重复关闭）
                DialogStack.getInstance().dismissFragment(LoginNewDialog.this);
            }

            @Override
            public void onError(String err) {
                hideLoading();
                // On a notice error the login still completes when a user exists: the listener
                // gets the success, authentication is shown if needed, and the dialog is dismissed
                // without any notice.
                if (currentUser == null) {
                    String msg = "获取用户数据失败!";
                    boolean handled = LewanSDK.getInstance().getmLoginCallListener().onFail(msg);
                    if (!handled) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    LewanSDK.getInstance().showSpiritMenu(getActivity());
                    LewanSDK.getInstance().setmUid(currentUser.getUid());
                    LewanSDK.getInstance().getmLoginCallListener().onSuccess(currentUser.getUid(), currentUser.getToken());
                    if (needAuthentication) {
                        UserAuthenticationDialog.newInstance(currentUser, UserAuthenticationDialog.TYPE_SPIRIT).show(activity.getFragmentManager(), "UserAuthenticationDialog");
                    }
                    DialogStack.getInstance().dismissFragment(LoginNewDialog.this);
                }
            }
        });
    }
}
