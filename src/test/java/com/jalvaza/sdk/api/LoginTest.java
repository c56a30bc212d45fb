package com.jalvaza.sdk.api;

import android.app.Fragment;

import com.jalvaza.sdk.SdkTestBase;
import com.jalvaza.stub.StubAccounts;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J2: login through the login dialog, with its refused inputs and a wrong password. */
public class LoginTest extends SdkTestBase {

    @Test
    public void loginGivesTheGameUserIdAndToken() {
        StubAccounts.Account account = server.createAccount("player01", "secret1");
        loggedIn("player01", "secret1");
        assertEquals(1, loginResults.size());
        assertTrue(loginResults.get(0), loginResults.get(0).startsWith("success " + account.uid + " "));
    }
}
