// Stand-in for the maker's commonlib ViewUtils.
package com.smart.system.commonlib;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Stand-in for the maker's commonlib ViewUtils: adding and detaching views safely.
 */
public class ViewUtils {

    /** Adds at index, clamped to the child count. */
    public static void addView(ViewGroup parent, View child, ViewGroup.LayoutParams params, int index) {
        removeFromParent(child);
        parent.addView(child, Math.max(0, Math.min(index, parent.getChildCount())), params);
    }

    public static void removeFromParent(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
