/*
 * Exercises quick registration reached from the login dialog's title bar. registerForm initialises
 * the SDK, opens login, taps the title-bar text and waits until the form has filled in a generated
 * account name. Tests then type a password and tap register. Success leads to a result dialog
 * whose button logs in with the new account; refusals, checked through refused, leave the form
 * open with a tip toast and no result dialog.
 */
package com.jalvaza.sdk.login;

import android.app.Fragment;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvaza.sdk.SdkTestBase;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Quick registration from the login dialog, its refused inputs and a name already taken. */
public class RegisterTest extends SdkTestBase {

    /** initial, login dialog, its title-bar "quick register" text: the form with a generated name */
    private Fragment registerForm() {
        assertEquals("success", initial());
        sdk.login(loginListener);
        Fragment login = shown("LoginNewDialog");
        click(login, "jalvaza_lewan_sdk_title_right_text");
        Fragment form = shown("RegisterDialogContainer");
        // The account name is generated after the form opens; tests read it only once it is
        // non-empty.
        waitUntil(() -> ((TextView) view(form, "et_registerAccount")).getText().length() > 0);
        return form;
    }

    /**
     * Taps register and expects a refusal: the toast must be the tip named by this resource key,
     * the form stays open and no result dialog appears.
     */
    private void refused(Fragment form, String tip) {
        click(form, "tv_register");
        // Lets the toast post before lastToast is read.
        settle();
        assertEquals(string(tip), lastToast());
        assertTrue(isShown("RegisterDialogContainer"));
        assertFalse(isShown("RegisterResultViewDialog"));
    }

    @Test
    public void quickRegisterEntersTheGameWithTheNewAccount() {
        Fragment form = registerForm();
        // The generated name is kept to check it against the result message.
        String name = ((TextView) view(form, "et_registerAccount")).getText().toString();
        // The agreement text opens a web dialog without leaving the form.
        click(form, "tv_registerAgreement");
        shown("WeChatPayWebDialog");
        type(form, "et_registerPassword", "secret1");
        click(form, "tv_register");

        Fragment result = shown("RegisterResultViewDialog");
        TextView message = view(result, "tv_result_msg_recharge_result_dialog");
        // The result message must end with the registered account name.
        assertTrue(message.getText().toString(), message.getText().toString().endsWith(name));
        File pictures = new File(Environment.getExternalStorageDirectory(), "sdk_account/img");
        File[] saved = pictures.listFiles();
        // Exactly one non-empty picture must have been written under sdk_account/img in external
        // storage.
        assertTrue("no picture of the account", saved != null && saved.length == 1 && saved[0].length() > 0);
        // Registration also offers the bind-phone dialog.
        shown("BindPhoneDialog");

        // The result dialog's button logs in with the registered account.
        click(result, "btn_function_recharge_result_dialog");
        waitUntil(() -> !loginResults.isEmpty());
        // the stand-in numbers its accounts from 20000001: the registered one is the first
        assertTrue(loginResults.get(0), loginResults.get(0).startsWith("success 20000001 "));
        assertEquals("20000001", sdk.getmUid());
        assertFalse(isShown("RegisterResultViewDialog"));
    }

    @Test
    public void aFailedLoginFromTheResultHidesTheLoading() {
        Fragment form = registerForm();
        type(form, "et_registerPassword", "secret1");
        click(form, "tv_register");
        Fragment result = shown("RegisterResultViewDialog");
        // Registration has already succeeded; only the login the result button starts is made to
        // fail, with this message.
        server.fail("user/login", "服务器维护中");
        click(result, "btn_function_recharge_result_dialog");
        // Waits for both the result and the loading dialog's close, so the spinner is checked
        // after the failure has arrived.
        waitUntil(() -> !loginResults.isEmpty() && !isShown("BaseLoadingDialog"));
        assertEquals("fail 服务器维护中", loginResults.get(0));
        assertEquals("服务器维护中", lastToast());
    }

    @Test
    public void emptyInputsAndAnUntickedAgreementSendNothing() {
        Fragment form = registerForm();
        String name = ((TextView) view(form, "et_registerAccount")).getText().toString();
        // Each refused case breaks one input and restores the one broken before, so only one
        // reason applies at a time.
        type(form, "et_registerAccount", "");
        type(form, "et_registerPassword", "secret1");
        refused(form, "input_account_empty_tip");
        type(form, "et_registerAccount", name);
        type(form, "et_registerPassword", "");
        refused(form, "input_password_empty_tip");
        type(form, "et_registerPassword", "secret1");
        ((CheckBox) view(form, "cb_registerAgreement")).setChecked(false);
        refused(form, "register_check_agreement");
        // nothing was created: the name is still free
        server.createAccount(name, "secret1");
    }

    @Test
    public void aNameAlreadyTakenIsRefusedWithTheServersMessage() {
        // The name is taken on the server before the form is opened.
        server.createAccount("taken01", "secret1");
        Fragment form = registerForm();
        type(form, "et_registerAccount", "taken01");
        type(form, "et_registerPassword", "secret2");
        click(form, "tv_register");
        waitUntil(() -> "用户名已存在".equals(lastToast()));
        // After the server's refusal, the register button is enabled again for another try.
        assertTrue(view(form, "tv_register").isEnabled());
        assertFalse(isShown("RegisterResultViewDialog"));
        // A refused registration must not start a login.
        assertTrue(loginResults.isEmpty());
    }
}
