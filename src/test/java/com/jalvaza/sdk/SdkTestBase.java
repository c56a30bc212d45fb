/*
 * Gives SDK tests a Robolectric-built FragmentActivity, a fresh SDK instance and a running
 * StubServer, plus helpers that drive the SDK the way game code does. startHost clears static
 * singleton fields before each test so state does not carry over, and stopServer ends the server
 * afterwards. Results arrive asynchronously, so helpers repeatedly idle the main looper and sleep
 * until a condition holds or a time limit passes. View helpers find dialogs by fragment tag and
 * their views by resource name, and loggedIn chains them into a full init and login.
 */
package com.jalvaza.sdk;

import android.app.Fragment;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.InitCallback;
import com.jalvaza.sdk.api.callback.LoginCallbackListener;
import com.jalvaza.sdk.bus.RxBus;
import com.jalvaza.sdk.db.DaoHelper;
import com.jalvaza.sdk.db.local.AccountStore;
import com.jalvaza.sdk.db.local.AppAccountStore;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game's Activity that calls the SDK as a game does, against the stand-in server: each test
 * starts with a fresh SDK, database and server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Started anew before each test and stopped after it.
     */
    protected StubServer server;
    protected FragmentActivity activity;
    protected LewanSDK sdk;
    /** what the game's login callback received: "success uid token" or "fail msg" */
    protected final List<String> loginResults = new ArrayList<>();

    /**
     * Records each callback as a string in loginResults, in call order, so a test can assert the
     * exact sequence. onFail returns false.
     */
    protected final LoginCallbackListener loginListener = new LoginCallbackListener() {
        @Override
        public void onSuccess(String userId, String loginToken) {
            loginResults.add("success " + userId + " " + loginToken);
        }

        @Override
        public boolean onFail(String code) {
            loginResults.add("fail " + code);
            return false;
        }

        @Override
        public void onCancel() {
            loginResults.add("cancel");
        }
    };

    @Before
    public void startHost() throws Exception {
        // The SDK's singletons outlive a test in Robolectric's class loader: start each test anew.
        reset(LewanSDK.class, "sInstance");
        // Both the helper instance and its session are cleared, so neither is reused by the next
        // test.
        reset(DaoHelper.class, "instance");
        reset(DaoHelper.class, "daoSession");
        reset(DialogStack.class, "instance");
        reset(RxBus.class, "instance");
        reset(AccountStore.class, "instance");
        reset(AppAccountStore.class, "instance");
        // External storage is reported as mounted before the SDK starts, so storage-state checks
        // see it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start();
        // setup() takes the activity through create, start and resume, so fragments can be shown
        // on it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Runs after the fields are cleared, so this returns a new instance.
        sdk = LewanSDK.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Works only for static fields, since the target object is null. A name that is not declared
     * makes getDeclaredField throw, and the test fails in setup.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** initial(activity) as the game calls it; returns "success" or the failure message */
    protected String initial() {
        // A one-element array lets the anonymous callback store its result, because captured
        // locals must be effectively final.
        final String[] result = new String[1];
        sdk.initial(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFail(String message) {
                result[0] = message;
            }
        });
        sdk.setmFragAct(activity);
        // Whether the callback ran during the call or arrives later on the main looper, waitUntil
        // returns once the result is set.
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected void waitUntil(Callable<Boolean> condition) {
        try {
            // 200 rounds of 25ms give about five seconds of real time before the test fails. The
            // condition is checked after each idle, so one already true returns in the first
            // round.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            // An exception from the condition or an interrupted sleep fails the test as an
            // AssertionError with the cause attached.
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Lets pending answers arrive when nothing is expected to change. */
    protected void settle() {
        // Always runs all 20 rounds, about half a second, because no condition marks the end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T shown(String tag) {
        // Searches the platform android.app fragment manager, so only fragments shown through it
        // are found. Fails when the waitUntil limit passes.
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected boolean isShown(String tag) {
        // Runs committed transactions first, so a dialog just shown or dismissed is reported in
        // its current state.
        activity.getFragmentManager().executePendingTransactions();
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded();
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(Fragment fragment, String idName) {
        // The id is looked up by name in the app's package.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = fragment.getView() != null ? fragment.getView().findViewById(id) : null;
        // A DialogFragment may hold its views in the dialog window rather than in getView, so that
        // window is searched second.
        if (v == null && fragment instanceof android.app.DialogFragment
                && ((android.app.DialogFragment) fragment).getDialog() != null) {
            v = ((android.app.DialogFragment) fragment).getDialog().findViewById(id);
        }
        assertNotNull("no view " + idName, v);
        return (V) v;
    }

    protected void type(Fragment fragment, String idName, String text) {
        ((TextView) view(fragment, idName)).setText(text);
    }

    protected void click(Fragment fragment, String idName) {
        view(fragment, idName).performClick();
        // Idling after the click runs the work the click posted to the main looper before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** initial, then a login through the login dialog with an account the server holds */
    protected void loggedIn(String username, String password) {
        // Init must succeed first, or the test fails here.
        assertEquals("success", initial());
        sdk.login(loginListener);
        Fragment login = shown("LoginNewDialog");
        type(login, "et_account", username);
        type(login, "et_password", password);
        click(login, "tv_login");
        // Waits for any login outcome, success or not, then settle lets follow-up work run. Tests
        // read loginResults to see which outcome arrived.
        waitUntil(() -> !loginResults.isEmpty());
        settle();
    }
}
