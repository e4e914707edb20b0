/*
 * Draws a fixed 30-cell sign-in calendar from a TaskInfo.SignIn. fillView copies the day index,
 * the signed count and each day's coins into fields, then invalidates. onMeasure and onDraw share
 * cellWidth, so the measured height matches the drawn cells. Cells fill row by row, seven to a
 * row, and each is 1.2 times as tall as it is wide.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;

/**
 * The 30-day sign-in grid, 7 days a row. Each cell shows the day's coins and its day; days already
 * signed are filled, today is outlined.
 */
public class SignInView extends View {
    private static final int DAYS = 30;
    private static final int COLUMNS = 7;
    private static final int COLOR_SIGNED = 0xFFFFB400;
    private static final int COLOR_TODO = 0xFFFFF5E0;
    private static final int COLOR_TEXT = 0xFF8A5A00;

    private final int[] coins = new int[DAYS];
    private int signedDays;
    private int today;
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private final float gap;
    private final float radius;

    public SignInView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gap = dp(4);
        radius = dp(6);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Days before index are signed; index itself too once the server reports today as signed
     * (status 1). Today's cell uses getCurDayCoins so it matches the dialog's amount.
     */
    public void fillView(TaskInfo.SignIn signIn) {
        today = signIn.index;
        // Example: index 5 with status 0 fills days 1 to 4 and only outlines day 5; with status 1,
        // day 5 is filled too.
        signedDays = signIn.status == 1 ? signIn.index : signIn.index - 1;
        for (int day = 1; day <= DAYS; day++) {
            coins[day - 1] = day == today ? signIn.getCurDayCoins() : signIn.getCoinsByDay(day);
        }
        invalidate();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float cellWidth(int width) {
        // The width left after padding and six gaps is split over seven columns: 720 px with no
        // padding and an 8 px gap gives (720 - 48) / 7 = 96 px.
        return (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Ceiling division: 30 days in rows of 7 need 5 rows, and the last row holds 2 cells.
        int rows = (DAYS + COLUMNS - 1) / COLUMNS;
        float cellHeight = cellWidth(width) * 1.2f;
        // With 96 px cells this is 5 * 115.2 + 4 * 8 = 608 px plus vertical padding; resolveSize
        // may still cap it to the parent's limit.
        int height = (int) (rows * cellHeight + gap * (rows - 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = cellWidth(getWidth());
        float h = w * 1.2f;
        for (int i = 0; i < DAYS; i++) {
            int day = i + 1;
            float left = getPaddingLeft() + (i % COLUMNS) * (w + gap);
            float top = getPaddingTop() + (i / COLUMNS) * (h + gap);
            cell.set(left, top, left + w, top + h);
            boolean signed = day <= signedDays;

            cellPaint.setStyle(Paint.Style.FILL);
            cellPaint.setColor(signed ? COLOR_SIGNED : COLOR_TODO);
            canvas.drawRoundRect(cell, radius, radius, cellPaint);
            // The outline is drawn over the fill in the signed colour, so a signed today gets both
            // a fill and a border.
            if (day == today) {
                cellPaint.setStyle(Paint.Style.STROKE);
                cellPaint.setStrokeWidth(dp(1.5f));
                cellPaint.setColor(COLOR_SIGNED);
                canvas.drawRoundRect(cell, radius, radius, cellPaint);
            }

            textPaint.setColor(signed ? 0xFFFFFFFF : COLOR_TEXT);
            textPaint.setFakeBoldText(true);
            // Text sizes are capped by the cell width so labels still fit on narrow screens; fake
            // bold is turned off again before the day label is drawn.
            textPaint.setTextSize(Math.min(dp(12), w / 3.5f));
            canvas.drawText("+" + coins[i], cell.centerX(), top + h * 0.45f, textPaint);
            textPaint.setFakeBoldText(false);
            textPaint.setTextSize(Math.min(dp(10), w / 4f));
            // Today's cell gets its own label in place of the day count.
            canvas.drawText(day == today ? "今天" : day + "天", cell.centerX(), top + h * 0.8f, textPaint);
        }
    }
}
