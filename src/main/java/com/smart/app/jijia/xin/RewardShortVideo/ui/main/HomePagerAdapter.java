/*
 * Serves a list of fragments, supplied by the caller, to a ViewPager through
 * FragmentStatePagerAdapter. Each position indexes straight into the list, and the page count is
 * the list's size.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    protected HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // Stored as given and not copied.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
