package com.jalvaza.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches whether the soft keyboard covers an Activity's window: the keyboard counts as shown
 * while the visible part of the window is more than a quarter shorter than the window itself.
 */
public class KeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardChangeListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * Weak keys let a finished Activity drop out once it is collected. The value must not hold the
     * Activity strongly, which is why the helper keeps its view weakly.
     */
    private static final Map<Activity, KeyboardStateHelper> helpers = new WeakHashMap<>();

    /**
     * Weak, so the helper kept per Activity does not keep the Activity alive.
     */
    private final WeakReference<View> rootViewRef;
    /**
     * Starts false, so a keyboard that is already up is reported on the first layout.
     */
    private boolean keyboardShown;
    private OnKeyboardChangeListener listener;

    /**
     * The one helper of the Activity, created on first use.
     */
    public static synchronized KeyboardStateHelper get(Activity activity) {
        // synchronized so two callers can't create two helpers for one Activity, each adding its
        // own layout listener.
        KeyboardStateHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new KeyboardStateHelper(activity.getWindow().getDecorView());
            helpers.put(activity, helper);
        }
        return helper;
    }

    private KeyboardStateHelper(View rootView) {
        this.rootViewRef = new WeakReference<>(rootView);
        // Nothing here removes the listener, so keeping one helper per Activity (see get) keeps it
        // to one listener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        View rootView = rootViewRef.get();
        if (rootView == null) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        // The root view's height is the whole window; the visible frame leaves out what the
        // keyboard covers.
        int rootHeight = rootView.getRootView().getHeight();
        // For example, in a 1920 px window with 1000 px visible, 920 > 480 means shown, while a 60
        // px status bar gap stays under the quarter.
        boolean shown = rootHeight - visible.height() > rootHeight / 4;
        // Only changes are reported, so a listener set later hears nothing until the state next
        // changes.
        if (shown == keyboardShown) {
            return;
        }
        keyboardShown = shown;
        if (listener != null) {
            if (shown) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }
}
