/*
 * Checks the SDK's initialization. A successful initial call opens the account database, installs
 * CrashHandler as the default handler, records first use and allows login from inside onSuccess. A
 * server refusal or a non-Activity context reaches onFail. The database also opens with external
 * storage unmounted, and the crash handler writes a log file. Tests call either sdk.initial with
 * their own callback or the initial() helper, which returns "success" or the failure message.
 */
package com.jalvaza.sdk.api;

import android.app.Application;
import android.os.Environment;

import com.jalvaza.sdk.SdkTestBase;
import com.jalvaza.sdk.api.callback.InitCallback;
import com.jalvaza.sdk.crash.CrashHandler;
import com.jalvaza.sdk.db.DaoHelper;
import com.jalvaza.sdk.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** LewanSDK.initial, and the crash log. */
public class StartTest extends SdkTestBase {

    @Test
    public void initialSetsUpTheSdkAndLoginWorksFromOnSuccess() {
        // Set inside onSuccess, so the test knows login was called from the callback.
        final boolean[] loginShownFromOnSuccess = new boolean[1];
        sdk.initial(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                sdk.login(loginListener);
                loginShownFromOnSuccess[0] = true;
            }

            @Override
            public void onFail(String message) {
            }
        });
        assertNotNull(shown("LoginNewDialog"));
        assertTrue(loginShownFromOnSuccess[0]);
        assertNotNull(sdk.getmInitialInfo().getResource_id());
        assertNotNull(DaoHelper.getDaoSession().getUserInfoDao());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The first-use flag is polled because it may be written after initial returns.
        waitUntil(() -> PreferenceUtils.getBoolean(activity, "key_first_use", false));
    }

    @Test
    public void initialReportsTheServersRefusalAndANonActivityContext() {
        // The sdk/init path answers with this refusal, which reaches onFail and so is what
        // initial() returns.
        server.fail("sdk/init", "应用已停止服务");
        assertEquals("应用已停止服务", initial());
        // A refused init keeps no initial info.
        assertNull(sdk.getmInitialInfo());

        final String[] failure = new String[1];
        Application app = RuntimeEnvironment.getApplication();
        // With an Application instead of an Activity, initial returns null and reports "context is
        // not Activity" through onFail.
        assertNull(sdk.initial(app, new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String message) {
                failure[0] = message;
            }
        }));
        assertEquals("context is not Activity", failure[0]);
    }

    @Test
    public void initialOpensTheDatabaseWithNoExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("success", initial());
        assertNotNull(DaoHelper.getDaoSession().getUserInfoDao());
    }

    @Test
    public void anUncaughtExceptionWritesTheCrashLog() throws Exception {
        assertEquals("success", initial());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // the part of uncaughtException before it kills the process
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        handle.invoke(handler, new IllegalStateException("boom"));

        // Exactly one file is expected under jalvaza/lewan/logs on external storage. Its name ends
        // in _log.txt, it holds the exception's toString, and it ends with the end marker line.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "jalvaza/lewan/logs").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith("_log.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        assertTrue(log.endsWith("--------------------end---------------------------"));
    }
}
