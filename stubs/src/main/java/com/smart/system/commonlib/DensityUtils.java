// Stand-in for the maker's commonlib DensityUtils.
package com.smart.system.commonlib;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Stand-in for the maker's commonlib DensityUtils: dp conversion and rounded-rectangle backgrounds.
 */
public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Radius and stroke width in px; a stroke width of 0 or less draws no stroke. */
    public static void setGradientDrawable(View view, int radiusPx, int fillColor, int strokeWidthPx, int strokeColor) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radiusPx);
        drawable.setColor(fillColor);
        if (strokeWidthPx > 0) {
            drawable.setStroke(strokeWidthPx, strokeColor);
        }
        view.setBackground(drawable);
    }
}
