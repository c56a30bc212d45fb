/*
 * Checks the floating ball through the SDK's show and hide calls and the touches sent by
 * touchBall. The ball appears only once openPanel has logged a player in, and its unread dot
 * follows a count stored per uid. A drag docks it to the nearer edge once the main looper idles,
 * and a long press offers to remove it.
 */
package com.jalvaza.sdk.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;

import com.jalvaza.sdk.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating ball: shown for a stored user, tap, long press, drag and dock, unread dot. */
public class BallTest extends PanelTestBase {

    @Test
    public void ballShowsForAStoredUserOnlyAndHidesOnRequest() {
        // With no user stored yet, showSpiritMenu must leave no ball in the window manager.
        initial();
        sdk.showSpiritMenu(activity);
        assertNull(ball());
        openPanel();
        assertNotNull(ball());
        sdk.hideSpiritMenu();
        assertNull(ball());

        String uid = PreferenceUtils.getString(activity, "key_user_uid");
        // The count key ends with the uid, so each account has its own count: 0 clears the dot and
        // 2 sets it.
        PreferenceUtils.putInt(activity, "key_cache_lewan_size_mesage=" + uid, 0);
        sdk.showSpiritMenu(activity);
        assertFalse(ball().isHasPoint());
        PreferenceUtils.putInt(activity, "key_cache_lewan_size_mesage=" + uid, 2);
        sdk.showSpiritMenu(activity);
        assertTrue(ball().isHasPoint());
    }

    @Test
    public void aDraggedBallDocksToTheNearerEdgeAndALongPressOffersToHideIt() {
        openPanel();
        click(panel, "clickMainRoot");
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball().getLayoutParams();
        touchBall(0, width - 60, 100);
        assertFalse(isShown("MainActivity"));
        // Right after release the ball only sits past the middle; it reaches width minus its own
        // width after two seconds of idling.
        assertTrue(at.x > width / 2);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(width - at.width, at.x);

        touchBall(0, 60 - width, 0);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(0, at.x);

        // A 400 ms hold with no movement is a long press, so a confirm dialog opens instead of the
        // panel.
        touchBall(400, 0, 0);
        assertFalse(isShown("MainActivity"));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ball());
    }
}
