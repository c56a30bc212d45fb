/*
 * Hosts several child fragments in one dialog container and switches between them, keeping the
 * list of fragments it has shown and the index of the current one. replaceFragment and
 * attachFragment add an unseen fragment to the list and show it; for a fragment already in the
 * list both go through switchFragment, which adds it to the container if needed and hides the
 * current one while showing the target. All transactions use the child fragment manager and
 * commitAllowingStateLoss.
 */
package com.jalvaza.sdk.dialog;

import android.app.Fragment;
import android.app.FragmentTransaction;

import com.jalvaza.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个不同内容 切换的对话框
 */
public abstract class BaseMultipleDialogView<P> extends BaseDialogNewView {

    /**
     * List position is the index switchFragment takes; currentIndex is the position last shown.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    public void replaceFragment(String containerId, Fragment fragment) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
            FragmentTransaction transaction = newTransaction();
            transaction.replace(ResourceUtils.getResourceId(activity, "id", containerId), fragment);
            transaction.commitAllowingStateLoss();
            currentIndex = fragments.indexOf(fragment);
        } else {
            switchFragment(containerId,fragments.indexOf(fragment));
        }
    }

    public void attachFragment(String containerId, Fragment fragment) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
            switchFragment(containerId,fragments.indexOf(fragment));
        } else {
            switchFragment(containerId,fragments.indexOf(fragment));
        }
    }


    /**
     * Does nothing when the index is already current and its fragment added. For a fragment that
     * is already added, onResume is called directly instead of going through a transaction.
     */
    public void switchFragment(String containerId,int index) {
        // index must be within the list; switchToIndex commits its hide and show before this add
        // transaction commits.
        if (currentIndex != index || !fragments.get(index).isAdded()) {
            Fragment newFragment = fragments.get(index);
            FragmentTransaction transaction = newTransaction();
            if (newFragment.isAdded()) {
                newFragment.onResume();
            } else {
                transaction.add(ResourceUtils.getResourceId(activity, "id", containerId), newFragment);
            }
            switchToIndex(index);
            transaction.commitAllowingStateLoss();
        }
    }

    private void switchToIndex(int index) {
        FragmentTransaction transaction = newTransaction();
        if (currentIndex != index) {
            transaction.hide(fragments.get(currentIndex));
            transaction.show(fragments.get(index));
            transaction.commitAllowingStateLoss();
            currentIndex = index;
        }
    }

    private FragmentTransaction newTransaction() {
        return getChildFragmentManager().beginTransaction();
    }

}
