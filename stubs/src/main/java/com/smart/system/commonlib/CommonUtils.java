// Stand-in for the maker's commonlib CommonUtils.
package com.smart.system.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the maker's commonlib CommonUtils: small collection, view and app helpers.
 */
public class CommonUtils {

    /** A mutable list: callers add to it later. */
    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean booleanValue(Boolean value, boolean defValue) {
        return value != null ? value : defValue;
    }

    public static int dp2px(Context context, int dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static void setGradientDrawable(View view, int radiusPx, int fillColor, int strokeWidthPx, int strokeColor) {
        DensityUtils.setGradientDrawable(view, radiusPx, fillColor, strokeWidthPx, strokeColor);
    }

    /** Has the app's RestartService kill this process and relaunch the app. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent().setClassName(activity, "com.smart.app.jijia.xin.RewardShortVideo.RestartService");
        intent.putExtra("pid", Process.myPid());
        activity.startService(intent);
    }
}
