/*
 * Supplies a ViewPager with pages from a list of fragments and optional tab titles, set by the
 * constructor or replaced through setData. getItemPosition always answers POSITION_NONE. As a
 * result, each setData makes the pager drop and rebuild every page instead of keeping the old
 * fragments in place.
 */
package com.jalvaza.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

public class BaseMultipleFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public BaseMultipleFragmentAdapter(FragmentManager fm, List<Fragment> fragments,
                                       List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;

    }

    public void setData(List<Fragment> fragments, List<String> titles) {
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list may be null or shorter than the fragment list; positions past its end
        // fall back to the superclass title.
        if (titles != null && titles.size() > position) {
            return titles.get(position);
        }
        return super.getPageTitle(position);

    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

}
