/*
 * Routes a back press to the fragment on the current ViewPager page. dispatchBackPressed finds
 * that fragment through the pager's adapter and passes it to handleFragmentBack. That method lets
 * the fragment consume the press only if it is visible and implements FragmentBackHandler. A false
 * result means the caller should handle back itself.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class FragmentBackHelper {

    // 让ViewPager当前页的Fragment处理回退事件
    public static boolean dispatchBackPressed(ViewPager viewPager) {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                int currentItem = viewPager.getCurrentItem();
                Fragment fragment = null;
                // Adapters of any other type leave fragment null, so the press is reported as not
                // handled.
                if (adapter instanceof FragmentPagerAdapter) {
                    FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) adapter;
                    fragment = fragmentPagerAdapter.getItem(currentItem);
                } else if (adapter instanceof FragmentStatePagerAdapter) {
                    FragmentStatePagerAdapter fragmentPagerAdapter = (FragmentStatePagerAdapter) adapter;
                    fragment = fragmentPagerAdapter.getItem(currentItem);
                }
                // A null pager or adapter skips this and returns false.
                return handleFragmentBack(fragment);
            }
        }
        return false;
    }

    /**
     * 可见且实现了FragmentBackHandler的Fragment处理back按键
     */
    public static boolean handleFragmentBack(Fragment fragment) {
        // 判断当前显示的Fragment是否为空
        if (fragment != null) {
            // 判断Fragment基本条件
            if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                // Reached only when the fragment is visible and its user-visible hint is set, so
                // pages kept alive off screen don't take the press.
                if (fragment instanceof FragmentBackHandler) {
                    // 交给Fragment自己处理back按键
                    if (((FragmentBackHandler) fragment).onBackPressed()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
