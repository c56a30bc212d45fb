package com.jalvaza.example;

import android.app.Fragment;
import android.os.Environment;
import android.os.Looper;

import com.jalvaza.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example game in Robolectric against the stand-in server of stubs/ and prints what the
 * SDK shows: `mvn test -Dtest=RunExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        // the device: an SD card is mounted, and the platform's server is the stand-in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stub server starts before the activity so that the SDK's first requests reach it.
        // The finally block stops it even when building the activity throws.
        StubServer server = StubServer.start();
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Fragment login = null;
            // This polls up to 100 times at 50 ms, about 5 seconds. Each pass runs the queued
            // main-looper work, until a fragment tagged "LoginNewDialog" appears.
            for (int i = 0; i < 100 && login == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                login = game.getFragmentManager().findFragmentByTag("LoginNewDialog");
            }
            // Prints "nothing" when the dialog has not appeared by the end of the wait.
            System.out.println("shown: " + (login == null ? "nothing" : login.getClass().getSimpleName()));
        } finally {
            server.stop();
        }
    }
}
