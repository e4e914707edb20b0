// Stand-in for the maker's commonlib ViewUtil.
package com.smart.system.commonlib;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's commonlib ViewUtil, the older name of ViewUtils.
 */
public class ViewUtil {

    public static void addView(ViewGroup parent, View child, ViewGroup.LayoutParams params, int index) {
        ViewUtils.addView(parent, child, params, index);
    }
}
