/*
 * Full-size overlay that darkens its area except for a rounded hole around a given screen
 * rectangle, with an arrow view placed at the hole's lower edge. setLocation converts the
 * rectangle into this view's coordinates and triggers a redraw. dispatchDraw paints the mask
 * before drawing the children, so the arrow appears on top of it. A touch down removes the overlay
 * from its parent.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.DensityUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

public class CommonGuideView extends FrameLayout {
    static final String TAG = "CommonGuideView";
    private final int cornerRadius;
    private final PorterDuffXfermode clearMode;
    private final RectF guideRect = new RectF();
    private final Paint maskPaint;
    private final ImageView arrowView;

    public CommonGuideView(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.layout_common_guide, this);

        arrowView = findViewById(R.id.iv_arrow);

        cornerRadius = DensityUtil.dp2px(context, 8);
        // CLEAR makes every pixel it draws transparent, which is how the rounded rectangle cuts
        // the hole.
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xffffffff);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(clearMode);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // Until setLocation sets a non-empty rectangle, nothing is darkened.
        if (!guideRect.isEmpty()) {

            maskPaint.setStyle(Paint.Style.FILL);

            // Drawing into an offscreen layer lets CLEAR erase only this dark fill, not what was
            // already drawn behind this view.
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(0xAA000000);
            canvas.drawRoundRect(guideRect, cornerRadius, cornerRadius, maskPaint);
            canvas.restoreToCount(layerId);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * 屏蔽事件传递
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            JsonUtils.removeFromParent(this);
        }
        // Returns false for every event, the down included, so this view reports each touch as
        // unhandled.
        return false;
    }

    public void setLocation(Rect loc) {
        // Does nothing until the view is attached, because its screen position is unknown before
        // that. Example: loc left 100, top 400 with this view at (0, 50) gives a hole at left 100,
        // top 350.
        if (isAttachedToWindow()) {
            int[] pos = new int[2];
            getLocationOnScreen(pos);

            float l = loc.left - pos[0];
            float t = loc.top - pos[1];
            float r = l + loc.width();
            float b = t + loc.height();

            guideRect.set(l, t, r, b);

            DebugLogUtil.debug(TAG, "setLocation " + guideRect);
            invalidate();

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
            // The arrow's top sits 20 dp above the hole's bottom edge, so the arrow slightly
            // overlaps the hole.
            mlp.topMargin = (int) (guideRect.bottom - DensityUtil.dp2px(getContext(), 20));
            arrowView.setLayoutParams(mlp);
        }
    }
}
