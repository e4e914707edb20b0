/*
 * A solid-color PaintDrawable with rounded corners, given either one radius for every corner or an
 * array of per-corner radii.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.graphics.drawable.PaintDrawable;

public class RoundedPaintDrawable extends PaintDrawable {

    public RoundedPaintDrawable(int paintColor, float radius) {
        super(paintColor);
        setCornerRadius(radius);
    }

    public RoundedPaintDrawable(int paintColor, float[] radius) {
        super(paintColor);
        setCornerRadii(radius);
    }

}
