/*
 * Drives the forgot-password and find-account flows that start from the login dialog's forgot
 * link, against the test server that holds accounts, SMS codes and orders. Each test creates an
 * account on the server and reaches the forgot chooser, either through forgetChooser or from the
 * login dialog left after a logout. It then taps and types into dialogs found by tag and waits on
 * toasts, dialog visibility, login results or server state. A password reset goes chooser, SMS
 * step, reset dialog; finding an account goes chooser, find-way dialog, phone or recharge form,
 * success dialog, back to login.
 */
package com.jalvaza.sdk.login;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvaza.sdk.SdkTestBase;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.stub.StubAccounts;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Forgot password and find account, from the login dialog's "forgot account/password". */
public class RecoveryTest extends SdkTestBase {

    /**
     * Mobile bound to the accounts these tests create; codeSent asks for a code to it and reads
     * that code back from the server.
     */
    private static final String MOBILE = "13800001111";

    /** initial, the login dialog, then its "forgot account/password" link */
    private Fragment forgetChooser() {
        // The SDK must answer "success" to initialisation before the login dialog is asked for;
        // otherwise the test stops here.
        assertEquals("success", initial());
        sdk.login(loginListener);
        click(shown("LoginNewDialog"), "tv_forget_accountPwd");
        return shown("ForgetAccountPwdDialogContainer");
    }

    /** the SMS step with a code sent to MOBILE */
    private Fragment codeSent(Fragment chooser) {
        click(chooser, "tv_find_back_pwd");
        Fragment sms = shown("PwdFindBackSMSCodeDialogContainer");
        // With the phone field still empty, get-code must only raise the empty-phone tip; the
        // number is typed afterwards.
        click(sms, "tv_get_sms_code");
        assertEquals(string("input_phone_empty_tip"), lastToast());
        type(sms, "et_phone", MOBILE);
        click(sms, "tv_get_sms_code");
        // Waits on the server's record of the sent code rather than on the UI, so the caller can
        // read the code with lastSmsCode at once.
        waitUntil(() -> server.lastSmsCode(MOBILE) != null);
        // While its countdown runs, the get-code button stays disabled.
        assertFalse("countdown running", view(sms, "tv_get_sms_code").isEnabled());
        return sms;
    }

    /**
     * Types the credentials into the shown login dialog, taps login and returns once one more
     * result has reached loginResults.
     */
    private void login(String username, String password) {
        Fragment login = shown("LoginNewDialog");
        type(login, "et_account", username);
        type(login, "et_password", password);
        // The size is taken before the tap, so an earlier result cannot end the wait; the new
        // result sits at index before.
        int before = loginResults.size();
        click(login, "tv_login");
        waitUntil(() -> loginResults.size() > before);
    }

    @Test
    public void resetByMobileThenOnlyTheNewPasswordLogsIn() {
        // The account is kept for its shortUid, which is used to check the stored password after
        // the reset.
        StubAccounts.Account account = server.createAccount("player11", "oldpass1", MOBILE);
        loggedIn("player11", "oldpass1");
        sdk.logout();
        Fragment login = shown("LoginNewDialog");
        // After logout, the login dialog is prefilled with the saved old password; the reset later
        // must clear it.
        assertEquals("oldpass1", ((TextView) view(login, "et_password")).getText().toString());
        click(login, "tv_forget_accountPwd");
        Fragment chooser = shown("ForgetAccountPwdDialogContainer");
        // a look at the find-account ways first, then back to login
        click(chooser, "tv_find_back_account");
        click(shown("FindAccountWayAndResetPwdDialog"), "tv_find_accountBackToLogin");
        // Lets back-to-login finish closing its dialogs before the login dialog's link is tapped
        // again.
        settle();
        click(login, "tv_forget_accountPwd");
        Fragment sms = codeSent(shown("ForgetAccountPwdDialogContainer"));
        type(sms, "et_smsCode", server.lastSmsCode(MOBILE));
        click(sms, "tv_submit");
        Fragment reset = shown("FindAccountWayAndResetPwdDialog");
        type(reset, "et_new_password", "newpass1");
        type(reset, "et_confirm_password", "newpass1");
        click(reset, "tv_reset_confirm");
        // The reset dialog closing marks the server's answer; only after that are the toast and
        // the other dialogs checked.
        waitUntil(() -> !isShown("FindAccountWayAndResetPwdDialog"));
        assertEquals(string("reset_password_success"), lastToast());
        assertFalse(isShown("ForgetAccountPwdDialogContainer"));
        assertFalse(isShown("PwdFindBackSMSCodeDialogContainer"));
        // A reset clears the remembered password both in the login field and in the locally stored
        // user row.
        assertEquals("", ((TextView) view(login, "et_password")).getText().toString());
        assertEquals("", UserInfoDao.queryByShortUid(account.shortUid).get(0).getPassword());

        // Result 0 is the login at the start of the test, so these two attempts become results 1
        // and 2: the old password fails with the server's message and the new one succeeds.
        login("player11", "oldpass1");
        assertEquals("fail 密码错误", loginResults.get(1));
        login("player11", "newpass1");
        assertTrue(loginResults.get(2), loginResults.get(2).startsWith("success "));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        server.createAccount("player11", "oldpass1", MOBILE);
        Fragment sms = codeSent(forgetChooser());
        // Picks a code that cannot match: if the server sent 123456, 654321 is typed; for any
        // other sent code, 123456 is typed.
        type(sms, "et_smsCode", server.lastSmsCode(MOBILE).equals("123456") ? "654321" : "123456");
        click(sms, "tv_submit");
        waitUntil(() -> "验证码错误".equals(lastToast()));
        // A refused code leaves the SMS step open, and the reset dialog never appears.
        assertTrue(isShown("PwdFindBackSMSCodeDialogContainer"));
        assertFalse(isShown("FindAccountWayAndResetPwdDialog"));
    }

    /** the find-account chooser opened from the forgot-account/password chooser */
    private Fragment findWay() {
        click(forgetChooser(), "tv_find_back_account");
        return shown("FindAccountWayAndResetPwdDialog");
    }

    /** the success dialog shows the account; back to login fills it in and closes the rest */
    private void foundAndBackToLogin(String username) {
        Fragment found = shown("FindAccountSuccessDialog");
        assertEquals(username, ((TextView) view(found, "find_successAccountName")).getText().toString());
        // Only checks that some last-login time is shown, not its value.
        assertFalse(((TextView) view(found, "find_successLastLoginTime")).getText().toString().isEmpty());
        click(found, "find_successBackToLogin");
        settle();
        // Back to login must close every dialog on the find-account path, whichever form led
        // there.
        for (String tag : new String[]{"FindAccountSuccessDialog", "FindAccountByPhoneNumberDialog",
                "FindAccountByRechargeRecordDialog", "FindAccountWayAndResetPwdDialog", "ForgetAccountPwdDialogContainer"}) {
            assertFalse(tag, isShown(tag));
        }
        // The found account name is filled into the login dialog's account field.
        assertEquals(username, ((TextView) view(shown("LoginNewDialog"), "et_account")).getText().toString());
    }

    @Test
    public void findAccountByPhoneNumber() {
        server.createAccount("player12", "secret1", MOBILE);
        click(findWay(), "tv_find_accountByPhone");
        Fragment byPhone = shown("FindAccountByPhoneNumberDialog");
        // Submitting with no number gives the same empty-phone tip as the SMS step.
        click(byPhone, "tv_find_accountNumberSubmit");
        assertEquals(string("input_phone_empty_tip"), lastToast());
        type(byPhone, "et_find_accountNumberEdit", MOBILE);
        click(byPhone, "tv_find_accountNumberSubmit");
        foundAndBackToLogin("player12");
    }

    @Test
    public void phoneNumberOfNoAccountEndsInTheServersMessage() {
        server.createAccount("player12", "secret1", MOBILE);
        click(findWay(), "tv_find_accountByPhone");
        Fragment byPhone = shown("FindAccountByPhoneNumberDialog");
        // This number is bound to no account, so the test waits for the server's message toast
        // instead of a success dialog.
        type(byPhone, "et_find_accountNumberEdit", "13900000000");
        click(byPhone, "tv_find_accountNumberSubmit");
        waitUntil(() -> "未找到该手机号绑定的账号".equals(lastToast()));
        assertFalse(isShown("FindAccountSuccessDialog"));
    }

    @Test
    public void aDoubleTapOnFindLeavesNoSpinnerBehind() {
        // No account is created here, so every answer to the find request is a failure.
        click(findWay(), "tv_find_accountByPhone");
        Fragment byPhone = shown("FindAccountByPhoneNumberDialog");
        type(byPhone, "et_find_accountNumberEdit", "13900000000");
        // both taps land before the first answer
        view(byPhone, "tv_find_accountNumberSubmit").performClick();
        view(byPhone, "tv_find_accountNumberSubmit").performClick();
        // After both answers, no loading dialog may be left showing.
        waitUntil(() -> !isShown("BaseLoadingDialog"));
        // an answer that comes after the game went to the background closes its spinner too
        view(byPhone, "tv_find_accountNumberSubmit").performClick();
        // The activity's state is saved while the third request is in flight, as happens when the
        // game goes to the background; its spinner must still close.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
        waitUntil(() -> !isShown("BaseLoadingDialog"));
    }

    @Test
    public void findAccountByRechargeRecord() throws Exception {
        // The account has no mobile, so only the recharge record can lead to it.
        server.createAccount("player12", "secret1");
        String orderId = paidLeCoinOrder("player12", "secret1", "6");

        click(findWay(), "tv_find_accountByRechargeInfo");
        Fragment form = shown("FindAccountByRechargeRecordDialog");
        // Submitting the empty form raises the recharge-type tip first.
        click(form, "tv_find_accountRechargeSubmit");
        assertEquals(string("recharge_type_name_tips"), lastToast());
        click(form, "tv_find_accountRechargeHow");
        shown("WebDialog");

        click(form, "tv_find_accountRechargeType");
        LinearLayout channels = view(shown("PayChannelSelectDialogContainer"), "ll_payChannelItemContainer");
        // Taps the third channel item; the next line checks by its label what the form shows for
        // it.
        channels.getChildAt(2).performClick();
        assertEquals("乐币", ((TextView) view(form, "tv_find_accountRechargeType")).getText().toString());
        click(form, "tv_find_accountRechargeDateTime");
        DialogFragment picker = shown("DatePickerDialog");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The order id and the amount 6 must match the order paid in paidLeCoinOrder.
        type(form, "et_find_accountRechargeOrderNumber", orderId);
        type(form, "et_find_accountRechargeAmount", "6");
        click(form, "tv_find_accountRechargeSubmit");
        foundAndBackToLogin("player12");
    }

    /** a game order paid from LeCoin on the stand-in, through its own HTTP paths; its order id */
    private String paidLeCoinOrder(String username, String password, String amount) throws Exception {
        // A balance of 1000 covers the payment of the given amount, 6 in this test.
        server.creditLeCoin(username, 1000);
        // The steps chain through the server: the login gives a token, the token gives a game
        // order id, and paying that order from LeCoin gives the order id returned.
        String token = post("user/login", "username=" + username + "&password=" + password).get("token").getAsString();
        String gameOrder = post("pay/game_order", "token=" + token).get("game_orderid").getAsString();
        return post("pay/lecoin", "token=" + token + "&game_order_id=" + URLEncoder.encode(gameOrder, "UTF-8")
                + "&amount=" + amount + "&password=" + password).get("order_id").getAsString();
    }

    /**
     * Posts a form body to the base URL from the jalvaza.server property followed by path, and
     * returns the response's data object once its code is 0. Paths carry no leading slash, so the
     * property must end with one.
     */
    private JsonObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("jalvaza.server") + path).openConnection();
        // Asking for output makes HttpURLConnection send a POST instead of a GET.
        connection.setDoOutput(true);
        // The body is written and its stream closed before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // For an error status, getInputStream throws an IOException, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the whole body a single token; an empty body makes next()
            // throw.
            JsonObject model = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            // The full response is used as the failure message when the code is not 0.
            assertEquals(model.toString(), 0, model.get("code").getAsInt());
            return model.getAsJsonObject("data");
        }
    }
}
