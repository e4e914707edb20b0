/*
 * Turns an EditText into a four-box code field. The constructor limits input to four digits, hides
 * the cursor and background, and adds a watcher that calls the listener once the text reaches four
 * characters. onDraw paints the boxes itself from the current text length, and cleanCode empties
 * the text so the boxes redraw blank.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * Four-digit code input drawn as four boxes. When the fourth digit is typed the listener gets the
 * code. Digits show as dots (it takes a password).
 */
public class VerifyCodeView extends EditText {
    private static final int LENGTH = 4;

    public interface OnCompleteListener {
        void onComplete(String code);
    }

    private OnCompleteListener listener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final float boxSize;
    private final float radius;

    public VerifyCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        boxSize = dp(52);
        radius = dp(6);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // The cursor and long-press selection are turned off because the text itself is never
        // drawn; only the boxes show input.
        setCursorVisible(false);
        setLongClickable(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(dp(1));
        dotPaint.setColor(0xFF222222);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit that leaves four characters, so deleting a digit and
                // typing it again reports the code again. cleanCode leaves length 0 and does not
                // fire it.
                if (s.length() == LENGTH && listener != null) {
                    listener.onComplete(s.toString());
                }
            }
        });
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void cleanCode() {
        setText(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for four boxes and three 16 dp gaps: at density 2 that is 4 * 104 + 3 * 32 = 512 px
        // wide and 104 px high.
        int width = resolveSize((int) (boxSize * LENGTH + dp(16) * (LENGTH - 1)), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) boxSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the EditText's own text does not appear. The box
        // shrinks to fit the height minus the stroke, and the gap spreads the boxes across the
        // full width: 512 px with 104 px boxes gives (512 - 416) / 3 = 32 px.
        float size = Math.min(boxSize, getHeight() - boxPaint.getStrokeWidth());
        float gap = LENGTH > 1 ? (getWidth() - size * LENGTH) / (LENGTH - 1) : 0;
        Editable text = getText();
        int len = text == null ? 0 : text.length();
        float top = (getHeight() - size) / 2;
        for (int i = 0; i < LENGTH; i++) {
            float left = i * (size + gap);
            box.set(left + 1, top, left + size - 1, top + size);
            // While focused, only the box where the next digit goes is highlighted; with all four
            // digits entered, len is 4 and no box is highlighted.
            boxPaint.setColor(i == len && isFocused() ? 0xFFFF5A00 : 0xFFCCCCCC);
            canvas.drawRoundRect(box, radius, radius, boxPaint);
            if (i < len) {
                canvas.drawCircle(box.centerX(), box.centerY(), dp(6), dotPaint);
            }
        }
    }
}
