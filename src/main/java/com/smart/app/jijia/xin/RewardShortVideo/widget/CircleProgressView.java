/*
 * Draws a circular progress indicator: a filled background disc plus an arc that sweeps clockwise
 * from the top. Colours, arc stroke width and starting progress come from styled attributes in the
 * constructor. onMeasure fits the arc's square bounds inside the padding, and onDraw paints both
 * shapes from the current paints and progress. Every setter changes a paint or the progress and
 * calls invalidate so the next draw shows it.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.smart.app.jijia.market.video.R;

/**
 * 环形进度条控件
 * */
public class CircleProgressView extends View {

    private Paint backPaint;                    //底环画笔
    private Paint progressPaint;                //进度圆环画笔
    /**
     * Percent of a full turn, expected from 0 to 100; onDraw maps it to sweep degrees.
     */
    private float progress;                     //进度(百分比)

    /**
     * Square the arc is drawn in; it is set in onMeasure, so it only changes on a measure pass.
     */
    private RectF bounds = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // These hold the full width and height: the disc centre is their midpoint and its radius
        // is half the shorter side, with padding not subtracted.
        int halfWidth=getWidth(), halfHeight=getHeight();
        float radial= Math.min(halfWidth,halfHeight)*0.5f;

        // 绘制底环
        canvas.drawCircle(halfWidth*0.5f, halfHeight*0.5f, radial, backPaint);


        /**
         * 绘制圆环. startAngle是起始角度, x軸正方向为0度, 顺时针旋转, 270即为正上方.
         * sweepAngle是旋转过的角度, 设置useCenter为false的时候, 不经过圆心
         */
        canvas.drawArc(bounds, 270, 360*progress/100, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // The square's side is the shorter inner side less the thicker stroke, which keeps the
        // arc's stroke inside the padded area; e.g. a 100×80 inner size with a 10 px stroke gives
        // a 70 px side, offset 15 px from the left padding and 5 px from the top.
        int radial = (int) (Math.min(w, h) - Math.max(backPaint.getStrokeWidth(), progressPaint.getStrokeWidth()));

        int left = getPaddingLeft() + (w - radial) / 2, top = getPaddingTop() + (h - radial) / 2;
        bounds.set(left, top, left + radial, top + radial);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the context.
     */
    public void setBackColor(@ColorRes int color) {
        backPaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    public void setBackWidth(int width) {
        backPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * For example, 25 draws a 90-degree arc from the top round to the right side.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public  void  setProgressColor(@ColorRes int color){
        progressPaint.setColor(ContextCompat.getColor(getContext(), color));
        // Clearing the shader lets the plain colour show, since a shader on the paint would take
        // precedence over it.
        progressPaint.setShader(null);
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }


    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);

        // 底环画笔初始化
        backPaint = new Paint();
        // FILL style makes the background a solid disc, so its stroke width matters only through
        // the bounds computed in onMeasure.
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setStrokeCap(Paint.Cap.ROUND);
        backPaint.setAntiAlias(true);
        backPaint.setDither(true);
        backPaint.setColor(typedArray.getColor(0, Color.LTGRAY));

        // 进度圆环画笔初始化
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        // 圆环画笔的宽度
        progressPaint.setStrokeWidth(typedArray.getDimension(5, 10));
        progressPaint.setColor(typedArray.getColor(2, Color.BLUE));
        progress = typedArray.getInteger(6, 0);


        // Every attribute is read before recycling, which hands the TypedArray back for reuse.
        typedArray.recycle();
    }
}
