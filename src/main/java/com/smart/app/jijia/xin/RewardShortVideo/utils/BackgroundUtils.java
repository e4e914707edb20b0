/*
 * Passes the view, color and pixel radius on to StatusBarHelper.setRoundBackground.
 */
package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.view.View;

public class BackgroundUtils {

    public static void setRoundBackground(View view, int color, float radiusPx) {
        StatusBarHelper.setRoundBackground(view, color, radiusPx);
    }
}
