package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.smart.app.jijia.xin.RewardShortVideo.DensityUtil;
import com.smart.app.jijia.xin.RewardShortVideo.widget.RoundedPaintDrawable;

/**
 * System bar colours, plus the small view helpers that go with them (dp, rounded backgrounds,
 * dialog dismissal).
 */
public class StatusBarHelper {

    /**
     * Colours the status and navigation bars. darkIcons gives dark status bar icons (API 23+);
     * the navigation bar gets dark icons when its colour is light (API 26+).
     */
    public static void setStatusBar(Activity activity, int statusColor, int navColor, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(navColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean lightNav = ColorUtils.calculateLuminance(navColor | 0xFF000000) > 0.5;
                flags = lightNav ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Dismisses a showing dialog; a window already gone with its activity is ignored.
     */
    public static void dismissDialog(@Nullable Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    /**
     * A solid background of the colour with corners of radiusPx.
     */
    public static void setRoundBackground(@Nullable View view, int color, float radiusPx) {
        if (view != null) {
            view.setBackground(new RoundedPaintDrawable(color, radiusPx));
        }
    }
}
