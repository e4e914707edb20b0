/*
 * Lets the user drag this layout anywhere within its parent by changing its translation, and
 * animates it to the nearest horizontal edge of the parent when the finger lifts.
 * onInterceptTouchEvent takes the gesture from children once the finger moves past the touch slop.
 * onTouchEvent applies the drag, clamped to limits that onLayout computes from the parent's size,
 * and snapToEdge animates the release. The two touch methods share the down point, the last point
 * and the moving flag, and both ignore touches while the snap animation runs.
 */
package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;

public class DraggableFrameLayout extends FrameLayout {
    static String TAG = "DraggableFrameLayout";
    
    private int touchSlop;

    /**
     * True from the moment the finger has travelled beyond touchSlop from the down point until the
     * gesture ends.
     */
    private boolean isMoving = false;
    /**
     * Set for the length of the snap animation; both touch handlers refuse events while it is set.
     */
    private boolean isAnimating = false;
    /**
     * Raw screen coordinates of the previous event, used for the incremental move; raw values stay
     * steady while the view itself is being translated.
     */
    private float lastX, lastY;
    private float downRawX, downRawY;

    /**
     * Translation limits that keep the view inside the parent, recomputed whenever the layout
     * changes.
     */
    private float minTranslationX = 0, maxTranslationX = 0;
    private float minTranslationY = 0, maxTranslationY = 0;
    private boolean keepRightEdge;
    /**
     * Right edge from the previous layout pass; 0 means none has been recorded yet.
     */
    private int lastRight;

    public DraggableFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public DraggableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Only snapToEdge consults this, so returning false leaves the view where it was released but
     * does not stop dragging.
     */
    protected boolean isDragEnabled() {
        return true;
    }

    /**
     * When set, the view snaps only to the right edge, and a change of its width keeps its right
     * edge where it was on screen.
     */
    public void setKeepRightEdge(boolean keepRightEdge) {
        this.keepRightEdge = keepRightEdge;
    }

    /**
     * 移动到最近的边界
     */
    private void snapToEdge(float leftTx, float rightTx) {
        if (!isDragEnabled()) {
            return;
        }

        // If the view already sits at the target edge there is nothing to animate; the left edge
        // counts only when it is an allowed target.
        float curTx = getTranslationX();
        if (curTx == rightTx || (curTx == leftTx && !keepRightEdge)) {
            return;
        }

        isAnimating = true;
        Runnable endListener = () -> {
            clearAnimating();
        };
        float targetTx;
        float dLeft = Math.abs(curTx - leftTx);
        float dRight = Math.abs(rightTx - curTx);
        // Ties, and every case with keepRightEdge set, go right; e.g. with edges at -100 and 200
        // and the view at 30, dLeft is 130 and dRight 170, so it snaps left.
        if (dLeft < dRight && !keepRightEdge) {
            targetTx = leftTx;
        } else {
            targetTx = rightTx;
        }
        // The end action clears isAnimating, so touches stay blocked for the 100 ms slide.
        animate()
                .translationX(targetTx)
                .setDuration(100)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(endListener)
                .start();
    }

    private void clearAnimating() {
        isAnimating = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isAnimating) {
            return false;
        }

        // 若为移动事件，则拦截
        boolean result1 = !isMoving && super.onInterceptTouchEvent(ev);
        float curX, curY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoving = false;
                lastX = downRawX = ev.getRawX();
                lastY = downRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                curX = ev.getRawX();
                curY = ev.getRawY();
                // Measured from the down point rather than from the last event, so slow drifting
                // still adds up until it crosses touchSlop.
                float dx = curX - downRawX;
                float dy = curY - downRawY;
                if (isMoving || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    isMoving = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                break;
        }

        // Returning true once moving takes the rest of the gesture away from the child that got
        // ACTION_DOWN, so the drag continues in onTouchEvent.
        boolean result = isMoving || result1;
        DebugLogUtil.debug(TAG, "onInterceptTouchEvent " + MotionEvent.actionToString(ev.getAction())
                + ", mIsMoving:" + isMoving + ", superRet:" + result1);
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int parentWidth = parent.getMeasuredWidth();
                int parentHeight = parent.getMeasuredHeight();

                // Example: in a parent 1080 px wide, a view spanning 900 to 1000 may shift between
                // -900 and 80, which puts its left edge at 0 or its right edge at 1080.
                minTranslationX = -left;
                maxTranslationX = parentWidth - right;
                minTranslationY = -top;
                maxTranslationY = parentHeight - bottom;
            }
            // When the width changes, the translation shifts by the change in right so the
            // on-screen right edge stays put; e.g. right moving from 1000 to 950 adds 50. The
            // first layout is skipped because lastRight is still 0.
            if (keepRightEdge && lastRight != 0 && lastRight != right) {
                float tx = getTranslationX() + lastRight - right;
                setTranslationX(Math.max(minTranslationX, Math.min(maxTranslationX, tx)));
            }
            lastRight = right;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAnimating) {
            return false;
        }

        // 若为移动事件，则不响应触屏事件
        boolean result1 = !isMoving && super.onTouchEvent(event);
        float curX, curY, dx, dy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoving = false;
                lastX = downRawX = event.getRawX();
                lastY = downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                curX = event.getRawX();
                curY = event.getRawY();
                // dx and dy are per-event steps. lastX is shared with onInterceptTouchEvent, which
                // set it at ACTION_DOWN, so the first step after interception covers the whole
                // distance moved so far.
                dx = curX - lastX;
                dy = curY - lastY;
                lastX = curX;
                lastY = curY;

                if (isMoving || Math.abs(curX - downRawX) > touchSlop || Math.abs(curY - downRawY) > touchSlop) {
                    isMoving = true;

                    // 只处理移动事件
                    float curTx = getTranslationX();
                    float curTy = getTranslationY();
                    float nextTx = dx + curTx;
                    float nextTy = dy + curTy;

                    // Clamping to the limits from onLayout keeps the view fully inside the parent.
                    nextTx = Math.min(maxTranslationX, nextTx);
                    nextTx = Math.max(minTranslationX, nextTx);
                    nextTy = Math.min(maxTranslationY, nextTy);
                    nextTy = Math.max(minTranslationY, nextTy);
                    setTranslationX(nextTx);
                    setTranslationY(nextTy);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                isMoving = false;
                // Both release and cancel snap, so an interrupted drag still ends at an edge.
                snapToEdge(minTranslationX, maxTranslationX);
                break;
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                snapToEdge(minTranslationX, maxTranslationX);
                break;
        }

        // On ACTION_DOWN isMoving is false, so the return value is super's answer; if that is
        // false, the framework sends no more events of this gesture here.
        boolean result = isMoving || result1;
        DebugLogUtil.debug(TAG, "onTouchEvent " + MotionEvent.actionToString(event.getAction())
                + ", mIsMoving:" + isMoving + ", superRet:" + result1);
        return result;
    }
}
