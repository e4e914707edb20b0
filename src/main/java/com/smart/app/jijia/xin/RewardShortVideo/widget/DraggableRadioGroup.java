/*
 * A four-option size picker drawn as a horizontal track, with a tick and a label for each option
 * and a round slider marking the choice. The constructor creates the slider and one TextView per
 * RadioButton. onLayout computes the track, tick positions, hit areas and label places, stores the
 * line segments that dispatchDraw paints, and puts the slider on the selected tick. A user selects
 * an option by tapping its tick or label, or by dragging the slider from the selected option and
 * releasing it, after which it snaps to the nearest tick. setSelectButton is the one place that
 * moves the slider for a selection, recolours labels and notifies the listener.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.DensityUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;

import java.util.ArrayList;

/**
 * @desc 可拖动的radio group
 */
public class DraggableRadioGroup extends FrameLayout {
    /**
     * Receives the new index, posted to the message queue after the selection changes.
     */
    public interface OnSelectChangedListener {
        void onSelectChanged(int selectedIndex);
    }

    /**
     * One option: its label view, its tick point, a square tap area around the tick, the label's
     * bounds, and how far the slider must translate to reach the tick.
     */
    public static class RadioButton {
        TextView tv;
        PointF pointF;
        RectF clickRectF;
        RectF tvRectF;
        String text;
        int textSize;
        /**
         * Distance of this tick from the first one, which equals the slider translation that marks
         * this option.
         */
        float tickMarkTranslationX;
        int index;

        public RadioButton(int index, String text, int textSize) {
            pointF = new PointF();
            clickRectF = new RectF();
            tvRectF = new RectF();
            this.text = text;
            this.index = index;
            this.textSize = textSize;
        }

        /**
         * A hit on either the tick area or the label counts.
         */
        public boolean hitTest(float x, float y) {
            return clickRectF.contains(x, y) || tvRectF.contains(x, y);
        }

        @Override
        public String toString() {
            return "RadioButton{" +
                    "pointF=" + pointF +
                    ", clickRectF=" + clickRectF +
                    ", tvRectF=" + tvRectF +
                    ", text='" + text + '\'' +
                    ", textSize=" + textSize +
                    ", tickMarkTranslationX=" + tickMarkTranslationX +
                    ", index=" + index +
                    '}';
        }
    }

    /**
     * Fraction of the height left below the track; 0.25 puts the track line at 75% of the height.
     */
    private float trackRatio;
    /**
     * Length of the track between the end ticks; it also caps the slider translation.
     */
    private float trackWidth;
    private int horizontalPadding;

    /**
     * These buttons belong to this group. Their tv and layout geometry are set when this group is
     * built and laid out.
     */
    private final RadioButton[] tabs = new RadioButton[]{
            new RadioButton(0, "小", 14),
            new RadioButton(1, "标准", 18),
            new RadioButton(2, "大", 22),
            new RadioButton(3, "超大", 26)
    };
    private int touchSlop;
    private ImageView slider;
    private Paint linePaint;
    private float tickHeight; // 刻度高度
    private float labelOffset;
    /**
     * Flat x1, y1, x2, y2 list for Canvas.drawLines: the track plus one tick per option, 20 floats
     * for four options.
     */
    private final float[] lines;
    /**
     * Scratch list filled in onLayout and then copied into lines.
     */
    private final ArrayList<Float> linePoints;
    /**
     * -1 means nothing is selected yet: no label is red and the slider stays on the first tick.
     */
    private int selectedIndex;
    /**
     * Set while the slider animates; onTouchEvent ignores events during that time.
     */
    private boolean animating;
    private boolean dragging;
    /**
     * x of ACTION_DOWN in view coordinates; drags are measured from it.
     */
    private float downX;
    /**
     * Option under the ACTION_DOWN, or null when the touch began elsewhere.
     */
    private RadioButton pressedButton;
    private DraggableRadioGroup.OnSelectChangedListener listener;

    public DraggableRadioGroup(@NonNull Context context) {
        this(context, null);
    }

    public DraggableRadioGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        selectedIndex = -1;
        animating = false;
        dragging = false;
        trackRatio = 0.25f;
        // 40 dp margin at each end of the track, converted to pixels.
        horizontalPadding = DensityUtil.dp2px(context, 40);

        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1f);
        tickHeight = DensityUtil.dp2px(context, 5);
        labelOffset = DensityUtil.dp2px(context, 10);


        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        // 初始化刻度控件
        slider = new ImageView(context);
        slider.setImageResource(R.drawable.ic_slider);
        int tickMarkSize = DensityUtil.dp2px(context, 19);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tickMarkSize, tickMarkSize);
        // The slider is added before the labels, so the labels draw above it wherever they
        // overlap.
        addView(slider, layoutParams);

        for (int i = 0; i < tabs.length; i++) {
            RadioButton tab = tabs[i];
            TextView textView = new TextView(context);
            tab.tv = textView;
            textView.setTextColor(Color.BLACK);
            textView.setText(tab.text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tab.textSize);

            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            addView(textView, layoutParams);
        }

        // One segment for the track and one per tick, four floats each.
        lines = new float[(tabs.length + 1) * 4];
        linePoints = new ArrayList<>(lines.length);
    }

    /**
     * Options are checked in index order, so overlapping areas resolve to the lower index.
     */
    @Nullable
    private RadioButton findButtonAt(float x, float y) {
        for (int i = 0; i < tabs.length; i++) {
            RadioButton b = tabs[i];
            DebugLogUtil.debug("DraggableRadioGroup", "findDownRadioButton x:" + x
                    + "y:" + y + ",  " + b);
            if (b.hitTest(x, y)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Ties keep the lower index because the comparison is strict; with ticks at 0, 280, 560 and
     * 840, a translation of 400 gives distances 400, 120, 160 and 440, so index 1 wins.
     */
    @NonNull
    private RadioButton findNearestButton(float tx) {
        float minDistance = trackWidth;
        RadioButton nearestRb = tabs[0];
        for (int i = 0; i < tabs.length; i++) {
            RadioButton b = tabs[i];
            DebugLogUtil.debug("DraggableRadioGroup", "findNearestRadioButton b:" + b + ", tx:" + tx);
            float dx = Math.abs(tx - b.tickMarkTranslationX);
            if (dx < minDistance) {
                nearestRb = b;
                minDistance = dx;
            }
        }

        return nearestRb;
    }

    /**
     * Returns null for indexes outside the array, including -1.
     */
    @Nullable
    private RadioButton getButton(int index) {
        if (index >= 0 && index < tabs.length) {
            return tabs[index];
        }
        return null;
    }

    private boolean isSelectedButton(RadioButton btn) {
        return btn != null && btn.index == selectedIndex;
    }

    private void clearAnimating() {
        animating = false;
    }

    private void notifyListener() {
        listener.onSelectChanged(selectedIndex);
    }

    /**
     * The slider moves to btn's tick, animated over 200 ms or at once. Only when the index changes
     * does the old label turn black, the new one red, and the listener call get posted.
     * Reselecting the current index just returns the slider to its tick, as after a drag that ends
     * near where it started.
     */
    private void setSelectButton(RadioButton btn, boolean smoothScroll) {
        float curTx = slider.getTranslationX();
        DebugLogUtil.debug("DraggableRadioGroup", "setSelectIndexInternal " + btn + ", mSelectIndex:" + selectedIndex + ", curTx:" + curTx);

        float targetTx = btn.tickMarkTranslationX;
        if (curTx != targetTx) {
            if (smoothScroll) {
                animating = true;
                Runnable endListener = () -> {
                    clearAnimating();
                };
                slider.animate()
                        .translationX(btn.tickMarkTranslationX)
                        .setDuration(200)
                        .withEndAction(endListener)
                        .start();
            } else {
                slider.setTranslationX(targetTx);
            }
        }

        if (selectedIndex != btn.index) {
            TextView tvOld = null;

            RadioButton oldRb = getButton(selectedIndex);
            if (oldRb != null) {
                tvOld = oldRb.tv;
                tvOld.setTextColor(Color.BLACK);
            }
            TextView tvNew = btn.tv;
            tvNew.setTextColor(Color.RED);
            selectedIndex = btn.index;
            // 通知
            if (listener != null) {
                // Posting runs the callback later on the UI thread, after the current touch
                // handling or setSelectIndex call has returned.
                post(() -> {
                    notifyListener();
                });
            }
        }
    }

    /**
     * The slider follows the finger relative to where it started on the pressed option; e.g. a
     * pressed tick at 280, a down at x 400 and the finger now at 470 give 350, clamped to
     * 0..trackWidth.
     */
    private void moveSlider(MotionEvent ev) {
        int x = Math.round(ev.getX());
        float tx = x - downX + pressedButton.tickMarkTranslationX;
        tx = Math.max(0, tx);
        tx = Math.min(tx, trackWidth);
        slider.setTranslationX(tx);
    }

    /**
     * Track lines are painted before the children, so the labels and slider cover them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawLines(lines, linePaint);
        super.dispatchDraw(canvas);
    }

    /**
     * super.onLayout is not called; every child is placed here from its measured size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = getWidth();
        int h = getHeight();

        // Example: a view 1080 px wide with 120 px padding gives an 840 px track and 280 px
        // between ticks; a view 200 px tall puts the track at y 150.
        trackWidth = w - (horizontalPadding << 1);
        float cellWidth = trackWidth / (tabs.length - 1);

        float x1 = horizontalPadding, y1 = h * (1 - trackRatio);

        linePoints.clear();
        linePoints.add(x1);
        linePoints.add(y1);
        linePoints.add((float) (w - horizontalPadding));
        linePoints.add(y1);

        for (int i = 0; i < tabs.length; i++) {
            RadioButton b = tabs[i];
            float distance = i * cellWidth;
            x1 = horizontalPadding + distance;
            float y2 = y1 - tickHeight;

            b.pointF.x = x1;
            b.pointF.y = y1;
            // The tap area is a square two thirds of the tick spacing wide, centred on the tick,
            // so the areas of neighbouring ticks do not overlap.
            b.clickRectF.set(x1 - cellWidth / 3f, y1 - cellWidth / 3f, x1 + cellWidth / 3f, y1 + cellWidth / 3f);
            b.tickMarkTranslationX = distance;

            linePoints.add(x1);
            linePoints.add(y1);
            linePoints.add(x1);
            linePoints.add(y2);

            // layout TextView
            TextView tv = b.tv;
            // Each label is centred on its tick, with its bottom labelOffset above the top of the
            // tick.
            int l = (int) (x1 - tv.getMeasuredWidth() * 0.5f);
            int t = (int) (y1 - tickHeight - labelOffset - tv.getMeasuredHeight());
            int r = l + tv.getMeasuredWidth();
            int b1 = t + tv.getMeasuredHeight();
            b.tvRectF.set(l, t, r, b1);
            tv.layout(l, t, r, b1);
        }

        // The slider is laid out centred on the first tick; only its translation moves it to the
        // other ticks.
        int l = (int) (horizontalPadding - slider.getMeasuredWidth() * 0.5f);
        int t = (int) (y1 - slider.getMeasuredHeight() * 0.5f);
        int r = l + slider.getMeasuredWidth();
        int b = t + slider.getMeasuredHeight();
        slider.layout(l, t, r, b);

        // Re-applying the selected tick's translation keeps the slider on its option after the
        // track changes length.
        RadioButton selectedButton = getButton(selectedIndex);
        if (selectedButton != null) {
            slider.setTranslationX(selectedButton.tickMarkTranslationX);
        }

        // linePoints always holds 4 values plus 4 per option, which matches the size of lines
        // exactly.
        for (int i = 0; i < linePoints.size(); i++) {
            lines[i] = linePoints.get(i);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animating) {
            return false;
        }
        RadioButton btn;

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedButton = findButtonAt(x, y);
                downX = x;
                DebugLogUtil.debug("DraggableRadioGroup", "onTouchEvent mDownRadioBtn:" + pressedButton);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Dragging starts only from the selected option and only after horizontal travel
                // past touchSlop; presses on other options never move the slider.
                if (dragging) {
                    moveSlider(event);
                } else if (isSelectedButton(pressedButton)) {
                    if (Math.abs(x - downX) > touchSlop) {
                        dragging = true;
                        moveSlider(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (pressedButton != null) {
                    // A press that began on the selected option, dragged or not, snaps to the
                    // nearest tick; a plain tap on it lands back on its own tick.
                    if (isSelectedButton(pressedButton)) {
                        btn = findNearestButton(slider.getTranslationX());
                        DebugLogUtil.debug("DraggableRadioGroup", "onTouchEvent nearestRb:" + btn);
                        setSelectButton(btn, true);
                    } else {
                        // Another option is chosen only if the finger is still over it on release.
                        if (pressedButton.hitTest(x, y)) {
                            setSelectButton(pressedButton, true);
                        }
                    }
                }
                pressedButton = null;
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the press and drag state without changing the selection.
                pressedButton = null;
                dragging = false;
                break;
        }

        // Except during the animation, every event is consumed, so the whole gesture stays here
        // even when ACTION_DOWN misses every option.
        return true;
    }

    public void setOnSelectChangedListener(DraggableRadioGroup.OnSelectChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Indexes outside 0..3 are ignored. A valid one moves the slider without animation and still
     * notifies the listener if the index changed.
     */
    public void setSelectIndex(int index) {
        DebugLogUtil.debug("DraggableRadioGroup", "setSelectIndex:" + index);
        RadioButton b = getButton(index);
        if (b != null) {
            setSelectButton(b, false);
        }
    }
}
