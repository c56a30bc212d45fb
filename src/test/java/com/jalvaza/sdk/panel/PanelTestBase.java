package com.jalvaza.sdk.panel;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.sdk.SdkTestBase;
import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.widget.spiritmenu.SpiritMenu;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import static org.robolectric.Shadows.shadowOf;

/**
 * The player's way into the main panel: log in, tap the floating ball, pick a tab. Shared by the
 * panel, gift and mine tests.
 */
public abstract class PanelTestBase extends SdkTestBase {

    /** the tab buttons of MainActivity, in tab order */
    protected static final String[] TABS = {"sdk_home", "sdk_action", "sdk_gift", "sdk_service", "sdk_mine"};

    protected MainActivity panel;

    /** logs in as player01 (closing the notice), then taps the ball; returns the panel */
    protected MainActivity openPanel() {
        // Logs in only once per test. Later calls reuse the session and only tap the ball again.
        if (sdk.getmUid() == null || sdk.getmUid().isEmpty()) {
            server.createAccount("player01", "secret1");
            loggedIn("player01", "secret1");
            click(shown("NoticeAfterLoginDialog"), "notice_bntClose");
        }
        // No move and no hold makes this a tap, which opens the panel.
        touchBall(0, 0, 0);
        panel = shown("MainActivity");
        settle();
        return panel;
    }

    /** taps tab 0..4 (home, action, gift, service, mine) and returns its page */
    protected <T extends Fragment> T showTab(int index) {
        click(panel, TABS[index]);
        settle();
        @SuppressWarnings("unchecked")
        T page = (T) panel.getFragments().get(panel.selectedIndex);
        return page;
    }

    /** the floating ball, or null when it is not in the window manager */
    protected SpiritMenu ball() {
        // The ball is added to the window manager, not to the activity's view tree, so it is
        // looked up there.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View v : windows.getViews()) {
            if (v instanceof SpiritMenu) {
                return (SpiritMenu) v;
            }
        }
        return null;
    }

    /** presses the ball for holdMillis, moving the finger by (dx, dy) in steps before lifting */
    protected void touchBall(long holdMillis, int dx, int dy) {
        View button = ball().mBtnSpirit;
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // 5 px in from the button's top-left corner keeps the touch inside it.
        float x = at[0] + 5, y = at[1] + 5;
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of a quarter each, e.g. dx 100 gives 25, 50, 75 and 100. With no offset there
        // are no moves, so the touch stays a tap.
        for (int step = 1; step <= 4 && (dx != 0 || dy != 0); step++) {
            button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE,
                    x + dx * step / 4f, y + dy * step / 4f, 0));
        }
        if (holdMillis > 0) {
            // the helper times the press by the wall clock
            try {
                Thread.sleep(holdMillis);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The lift lands on the full offset and carries the current time, so the hold counts in
        // its duration.
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
        // Runs the work posted by the touch before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the page of this class that is added and not hidden, searched through the child pages */
    protected <T extends Fragment> T page(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            // Hidden or detached pages are skipped, so among siblings of one class the visible one
            // is found first, depth first.
            if (!f.isAdded() || f.isHidden()) {
                continue;
            }
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = page(f, type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    protected String text(Fragment fragment, String idName) {
        return ((TextView) view(fragment, idName)).getText().toString();
    }
}
