/*
 * Sizes an image view from its width and clips its drawing to a rounded rectangle. setRatio and
 * setCornerRadius store values that onMeasure and onDraw read, then ask for a new layout or a
 * redraw. Until both ratio parts are positive, the view measures as a plain ImageView.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by a fixed ratio, with rounded corners.
 */
public class RatioImageView extends ImageView {
    private int ratioWidth, ratioHeight;
    private float cornerRadius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * e.g. (16, 9): the height is width * 9 / 16.
     */
    public void setRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    /**
     * Radius in dp.
     */
    public void setCornerRadius(int radiusDp) {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored, and integer division rounds down: a 1080 px width at
            // 16:9 gives 9720 / 16 = 607 px.
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            clipPath.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            // Clipping before super.onDraw keeps the image inside the rounded corners; a radius of
            // 0 skips clipping entirely.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
