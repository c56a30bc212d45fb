/*
 * Drives the login dialog the way a player would, against accounts created on server, and checks
 * what login and logout produce: the result strings in loginResults, the floating ball window, the
 * push alarm, the after-login notice and the real-name dialog. Each test creates its accounts
 * first, then logs in through loggedIn or by typing into the dialog. Replies arrive
 * asynchronously, so it polls with waitUntil. loginResults keeps growing over a test, so
 * loginAgain and switchTo take the ordinal n and wait for exactly that many results.
 * lastLoginYesterday moves a stored login time back one day so the notice sees a new day.
 */
package com.jalvaza.sdk.api;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.sdk.SdkTestBase;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.service.MsgPushService;
import com.jalvaza.sdk.widget.spiritmenu.SpiritMenu;
import com.jalvaza.stub.StubAccounts;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, what follows a login, and logout: through the login dialog as a player uses it. */
public class LoginTest extends SdkTestBase {

    @Test
    public void loginGivesTheGameUserIdAndToken() {
        // The account is kept so the result can be matched against the uid the server assigned.
        StubAccounts.Account account = server.createAccount("player01", "secret1");
        loggedIn("player01", "secret1");
        assertEquals(1, loginResults.size());
        // The result has the form "success <uid> <token>". The trailing space in the prefix makes
        // the uid match whole, so uid 12 cannot pass for 123. The message argument prints the
        // actual string on failure.
        assertTrue(loginResults.get(0), loginResults.get(0).startsWith("success " + account.uid + " "));
    }

    @Test
    public void refusedInputsSendNothingAndAWrongPasswordFails() {
        server.createAccount("player01", "secret1");
        // initial() returns "success" when setup worked. Login is opened directly rather than
        // through loggedIn, so the form can be filled by hand.
        assertEquals("success", initial());
        sdk.login(loginListener);
        Fragment login = shown("LoginNewDialog");
        // Each row holds an account, a password and the string resource name of the expected
        // toast: empty account, empty password, and a five-character password the dialog refuses
        // as too short.
        String[][] cases = {{"", "secret1", "input_account_empty_tip"},
                {"player01", "", "input_password_empty_tip"}, {"player01", "12345", "input_password_length_tip"}};
        for (String[] c : cases) {
            type(login, "et_account", c[0]);
            type(login, "et_password", c[1]);
            click(login, "tv_login");
            // The toast is compared with the resolved resource text, so the check holds in any
            // translation.
            assertEquals(string(c[2]), lastToast());
        }
        // Pending work runs first, so an empty loginResults below really means no reply exists,
        // not that one was still on its way.
        settle();
        // a request with any of these would have come back refused
        assertTrue(loginResults.isEmpty());
        // The account field still holds player01 from the last case, so only the password is
        // replaced. "wrong1" has six characters, passes the local length check and reaches the
        // server.
        type(login, "et_password", "wrong1");
        click(login, "tv_login");
        waitUntil(() -> !loginResults.isEmpty());
        // A failure is reported as "fail " followed by the server's message.
        assertEquals("fail 密码错误", loginResults.get(0));
    }

    @Test
    public void logoutReopensLoginWithTheSavedPasswordOnlyWhileTheBoxIsTicked() {
        server.createAccount("player01", "secret1");
        loggedIn("player01", "secret1");
        assertTrue(ballShown());
        // Logout clears the uid to the empty string, takes the ball away and brings the login
        // dialog back by itself.
        sdk.logout();
        assertEquals("", sdk.getmUid());
        assertFalse(ballShown());
        Fragment login = shown("LoginNewDialog");
        // Both fields come back filled because the save-password box was ticked at the first
        // login.
        assertEquals("player01", text(login, "et_account"));
        assertEquals("secret1", text(login, "et_password"));
        // The click unticks the box before the second login, so this login must not keep the
        // password.
        click(login, "cb_savePwd");
        click(login, "tv_login");
        waitUntil(() -> loginResults.size() == 2);
        // A one-element array lets the lambda set a flag, since captured locals must be
        // effectively final.
        final boolean[] exited = new boolean[1];
        sdk.logout(() -> exited[0] = true);
        // The exit callback has already run when logout returns, so no wait is needed.
        assertTrue(exited[0]);
        assertEquals("", sdk.getmUid());
        sdk.login(loginListener);
        login = shown("LoginNewDialog");
        assertEquals("player01", text(login, "et_account"));
        // The account name is remembered but the password is not, because the box was unticked at
        // the second login.
        assertEquals("", text(login, "et_password"));
        // the eye box shows the typed password, and hides it again
        type(login, "et_password", "secret1");
        click(login, "cb_passowrd");
        // cb_passowrd switches the field's transformation: a PasswordTransformationMethod masks
        // the text, and anything else shows it.
        assertFalse(((TextView) view(login, "et_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, "cb_passowrd");
        assertTrue(((TextView) view(login, "et_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void afterLoginTheBallThePushAlarmAndTheNoticeOncePerDayUnlessTicked() {
        server.createAccount("player01", "secret1");
        loggedIn("player01", "secret1");
        assertTrue(ballShown());
        // Robolectric's alarm manager shadow lists scheduled alarms. The next one's PendingIntent
        // must target MsgPushService.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(MsgPushService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Fragment notice = shown("NoticeAfterLoginDialog");
        assertEquals("公告", text(notice, "notice_title"));
        click(notice, "notice_bntClose");
        assertFalse(isShown("NoticeAfterLoginDialog"));

        // Second login on the same day: the once-per-day rule keeps the notice away.
        loginAgain(2);
        assertFalse(isShown("NoticeAfterLoginDialog"));
        // With the stored login time a day earlier, the third login counts as the first of a new
        // day, so the notice returns.
        lastLoginYesterday();
        loginAgain(3);
        notice = shown("NoticeAfterLoginDialog");
        // Ticking the box before closing keeps the notice away on later days too, so the fourth
        // login, on a new day, shows none.
        click(notice, "notice_checkbox");
        click(notice, "notice_bntClose");
        lastLoginYesterday();
        loginAgain(4);
        assertFalse(isShown("NoticeAfterLoginDialog"));
    }

    @Test
    public void theNoticeStaysAwayForEachAccountThatTickedIt() {
        StubAccounts.Account first = server.createAccount("player01", "secret1");
        server.createAccount("player02", "secret2");
        loggedIn("player01", "secret1");
        Fragment notice = shown("NoticeAfterLoginDialog");
        click(notice, "notice_checkbox");
        click(notice, "notice_bntClose");
        // player02 has never logged in, so its notice shows even though player01 ticked theirs.
        switchTo("player02", "secret2", 2);
        notice = shown("NoticeAfterLoginDialog");
        click(notice, "notice_checkbox");
        click(notice, "notice_bntClose");
        // The row is looked up by short_uid because queryAll would put the latest login, player02,
        // first.
        UserInfo user = UserInfoDao.queryByShortUid(first.shortUid).get(0);
        user.setLastLoginTime(user.getLastLoginTime() - 24 * 3600 * 1000L);
        UserInfoDao.save(user);
        switchTo("player01", "secret1", 3);
        // Waiting for the login dialog to close gives any notice its chance to appear before the
        // check.
        waitUntil(() -> !isShown("LoginNewDialog"));
        assertFalse(isShown("NoticeAfterLoginDialog"));
    }

    @Test
    public void realNameAuthenticationFollowsTheNoticeWhenInitAsksForIt() {
        // isPopup of 1 makes the init reply ask for real-name authentication.
        server.isPopup = 1;
        server.createAccount("player01", "secret1");
        loggedIn("player01", "secret1");
        click(shown("NoticeAfterLoginDialog"), "notice_bntClose");
        Fragment auth = shown("UserAuthenticationDialog");
        type(auth, "et_authenticationName", "张三");
        type(auth, "et_authenticationId", "11010519491231002X");
        click(auth, "tv_submitAuthenticationInfo");
        // Submission is asynchronous, and success is recognised by the toast text.
        waitUntil(() -> string("user_authentication_success_tips").equals(lastToast()));
        settle();
        assertFalse(isShown("UserAuthenticationDialog"));
    }

    /** logout, then the login dialog (password saved) closes on its own after login number n */
    private void loginAgain(int n) {
        sdk.logout();
        // The form is already filled from the saved password, so a click alone logs in.
        click(shown("LoginNewDialog"), "tv_login");
        waitUntil(() -> loginResults.size() == n);
        settle();
        // Results accumulate over a test, so login number n sits at index n - 1.
        assertTrue(loginResults.get(n - 1).startsWith("success "));
        assertFalse(isShown("LoginNewDialog"));
    }

    /** logout, then login number n with another account typed in */
    private void switchTo(String username, String password, int n) {
        sdk.logout();
        Fragment login = shown("LoginNewDialog");
        type(login, "et_account", username);
        type(login, "et_password", password);
        click(login, "tv_login");
        waitUntil(() -> loginResults.size() == n);
    }

    private void lastLoginYesterday() {
        // The first row of queryAll is the latest login. The test that calls this has a single
        // account, so the row is that account.
        UserInfo user = UserInfoDao.queryAll().get(0);
        // 24 * 3600 * 1000L is one day in milliseconds. The L makes the product a long.
        user.setLastLoginTime(user.getLastLoginTime() - 24 * 3600 * 1000L);
        UserInfoDao.save(user);
    }

    private String text(Fragment fragment, String idName) {
        return ((TextView) view(fragment, idName)).getText().toString();
    }

    private boolean ballShown() {
        // The ball is a SpiritMenu added to the window manager, not to the activity layout, so it
        // is searched for among the window manager shadow's views.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v instanceof SpiritMenu) {
                return true;
            }
        }
        return false;
    }
}
