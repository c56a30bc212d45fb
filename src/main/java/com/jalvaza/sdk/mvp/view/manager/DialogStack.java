/*
 * Keeps one process-wide list of shown DialogFragments in show order, so the SDK can close the top
 * one, close everything, or close all but one type. Every public method is synchronized on the
 * single instance. Dialogs that close themselves are not reported here. dismissTop and findByClass
 * first drop entries that are no longer showing, while the other methods dismiss whatever is
 * listed.
 */
package com.jalvaza.sdk.mvp.view.manager;

import android.app.Dialog;
import android.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出框栈，记录 SDK 当前显示的 DialogFragment，先显示的在底部。
 * 弹框被 Back 键、点击外部或自身 dismiss() 关闭时不会通知本类，所以栈里可能有已关闭的项，
 * dismissTop 和 findByClass 会跳过并清除这些项。
 */
public class DialogStack {

    /**
     * Created lazily by getInstance and never cleared, so the list lives as long as the process.
     */
    private static DialogStack instance;

    /**
     * Index 0 is the first dialog shown, and the last index is the top.
     */
    private final List<DialogFragment> stack = new ArrayList<>();

    private DialogStack() {
    }

    /**
     * Synchronized so two threads cannot each create an instance and record dialogs in different
     * lists.
     */
    public static synchronized DialogStack getInstance() {
        if (instance == null) {
            instance = new DialogStack();
        }
        return instance;
    }

    /**
     * 记录一个显示的弹框，已在栈中的不重复记录
     */
    public synchronized void push(DialogFragment fragment) {
        // Null is ignored, and pushing the same fragment again does not move it to the top.
        if (fragment != null && !stack.contains(fragment)) {
            stack.add(fragment);
        }
    }

    /**
     * 关闭栈顶仍在显示的弹框
     */
    public synchronized void dismissTop() {
        // Closed entries are dropped first, so the removed top is a dialog that is still showing
        // and not a stale one.
        removeClosed();
        if (!stack.isEmpty()) {
            DialogFragment top = stack.remove(stack.size() - 1);
            dismiss(top, false);
        }
    }

    /**
     * 关闭指定弹框并从栈中移除
     */
    public synchronized void dismissFragment(DialogFragment fragment) {
        // Works even if the fragment was never pushed. dismiss still closes it if it has a
        // FragmentManager.
        stack.remove(fragment);
        dismiss(fragment, false);
    }

    /**
     * 同 dismissFragment，允许丢失状态
     */
    public synchronized void dismissFragmentAllowingStateLoss(DialogFragment fragment) {
        stack.remove(fragment);
        dismiss(fragment, true);
    }

    /**
     * 关闭除 keep 类型以外的所有弹框
     */
    public synchronized void dismissOthers(Class<?> keep) {
        // Matches are gathered before anything is removed, so the list is not changed while it is
        // being iterated.
        List<DialogFragment> others = new ArrayList<>();
        for (DialogFragment fragment : stack) {
            if (!keep.isInstance(fragment)) {
                others.add(fragment);
            }
        }
        stack.removeAll(others);
        // Closes from the top down, so the most recently shown dialog closes first.
        for (int i = others.size() - 1; i >= 0; i--) {
            dismiss(others.get(i), false);
        }
    }

    /**
     * 从栈顶到栈底关闭所有弹框
     */
    public synchronized void dismissAll() {
        // The list is copied and cleared before dismissing, so any call back into this class
        // during a dismiss sees an empty stack.
        List<DialogFragment> all = new ArrayList<>(stack);
        stack.clear();
        for (int i = all.size() - 1; i >= 0; i--) {
            dismiss(all.get(i), false);
        }
    }

    /**
     * 栈中第一个仍在显示的该类弹框，没有时返回 null
     */
    public synchronized DialogFragment findByClass(Class<?> clazz) {
        removeClosed();
        for (DialogFragment fragment : stack) {
            if (clazz.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private void removeClosed() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!isShowing(stack.get(i))) {
                stack.remove(i);
            }
        }
    }

    /**
     * 已移除的、或已恢复但弹框已关闭（等待移除）的都算已关闭
     */
    private static boolean isShowing(DialogFragment fragment) {
        // Fragments that are detached or being removed always count as closed.
        if (!fragment.isAdded() || fragment.isRemoving()) {
            return false;
        }
        Dialog dialog = fragment.getDialog();
        // A fragment with no dialog, or one that is not resumed, counts as showing. Only a resumed
        // fragment whose dialog is hidden counts as closed.
        return dialog == null || dialog.isShowing() || !fragment.isResumed();
    }

    /**
     * 从未添加过的弹框没有 FragmentManager，不需要关闭
     */
    private static void dismiss(DialogFragment fragment, boolean allowingStateLoss) {
        // Skips null and fragments with no FragmentManager, since calling dismiss on them would
        // fail.
        if (fragment == null || fragment.getFragmentManager() == null) {
            return;
        }
        if (allowingStateLoss) {
            fragment.dismissAllowingStateLoss();
        } else {
            fragment.dismiss();
        }
    }
}
