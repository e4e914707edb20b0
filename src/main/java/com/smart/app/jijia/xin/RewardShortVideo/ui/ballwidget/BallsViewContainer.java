/*
 * Floating-ball overlay that turns a list of BallBean configs into views and decides which of them
 * are visible. fillBall rebuilds the views. Every later change (period re-check, tap, long press)
 * then goes through updateBalls, which picks the main view by reference, stacks the shown extras
 * in 80dp slots above a 200dp bottom margin, and reports exposures. Exposures are reported only
 * while resumed, and handleActivityOnResume reports each visible ball again after a pause. The
 * expanded flag, the main view and the guide hint are shared state that updateBalls and the touch
 * handlers reset together.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.system.commonlib.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay over the activity content holding the home balls; it takes no touches itself. Shrunk,
 * it shows only the main ball. A long press expands it to every available ball, stacked above the
 * main one; another long press, or a tap on a ball, shrinks it again.
 */
public class BallsViewContainer extends FrameLayout {
    private static final String TAG = "BallsViewContainer";

    public interface OnBallGroupListener {
        void onBallExposed(BaseBallView ballView, BallBean ballBean);

        void onLongClickGuideCompleted();

        void onBallLongPressed(BaseBallView ballView, BallBean ballBean);

        void onBallClicked(BaseBallView ballView, BallBean ballBean);
    }

    /**
     * Kept in the order of the list given to fillBall; that order sets the slot order when
     * expanded.
     */
    private final List<BaseBallView> ballViews = new ArrayList<>();
    /**
     * The view whose bean is the very object last passed to updateBalls as main; null when none
     * matched, which also forces the shrunk state.
     */
    @Nullable
    private BaseBallView mainView;
    private OnBallGroupListener listener;
    private boolean expanded = false;
    /**
     * Starts true, so balls filled before any pause report their exposure at once.
     */
    private boolean resumed = true;
    @Nullable
    private TextView guideView;
    private final int ballSpace;
    private final int bottomMargin;
    /**
     * Translation of the touched ball at ACTION_DOWN; one pair is shared by all ball views and
     * each down event overwrites it.
     */
    private float downTx, downTy;

    public BallsViewContainer(Context context) {
        super(context);
        // Lets children draw outside the container bounds, for example when they are translated.
        setClipChildren(false);
        // 80dp between stacked balls and 200dp from the bottom for the main ball, converted to
        // pixels once.
        ballSpace = DensityUtils.dp2px(context, 80);
        bottomMargin = DensityUtils.dp2px(context, 200);
    }

    public void setOnBallClickListener(OnBallGroupListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Builds one view per ball (a weather view for type 2) and shows main, shrunk. (null, null)
     * empties the container.
     */
    public void fillBall(@Nullable List<BallBean> balls, @Nullable BallBean main) {
        DebugLogUtil.debugFormat(TAG, "fillBall %s main:%s", balls, main);
        // Views are removed before the list is cleared, because removeView needs their references.
        for (BaseBallView v : ballViews) {
            removeView(v);
        }
        ballViews.clear();
        removeGuide();
        expanded = false;
        if (balls != null) {
            for (int i = 0; i < balls.size(); i++) {
                BallBean bean = balls.get(i);
                // Type 2 gets the weather view; any other type, unknown ones included, gets the
                // common view.
                BaseBallView v = bean.getType() == 2 ? new WeatherBallView(getContext(), bean) : new CommonBallView(getContext(), bean);
                v.setIndexOfArray(i);
                v.setFirstBall(i == 0);
                // Starts gone, so that updateBalls sees a gone-to-visible change and reports the
                // exposure.
                v.setVisibility(GONE);
                bindBall(v);
                ballViews.add(v);
                addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
            }
        }
        // If main is not one of these beans, no view becomes main and nothing is shown.
        updateBalls(main);
    }

    /**
     * Called after the periods were checked again: the views refresh and the shown balls follow
     * the new availability and main ball.
     */
    public void checkBallPeriod(@Nullable BallBean main) {
        for (BaseBallView v : ballViews) {
            v.checkBallPeriod();
        }
        updateBalls(main);
    }

    public void handleActivityOnPause() {
        resumed = false;
        for (BaseBallView v : ballViews) {
            v.onPause();
        }
    }

    public void handleActivityOnResume() {
        boolean wasPaused = !resumed;
        resumed = true;
        for (BaseBallView v : ballViews) {
            v.onResume();
            // Only after a real pause; a resume with no pause before it reports nothing, since
            // updateBalls already reported the ball when it was shown.
            if (wasPaused && v.getVisibility() == VISIBLE) {
                reportExposed(v);
            }
        }
    }

    /**
     * Shows a hint next to the main ball while it is shrunk and more than one ball is available. A
     * long press removes it and completes the guide.
     */
    public void showLongClickGuideIfNeed() {
        // The first check stops the guide from being added twice.
        if (guideView != null || expanded || mainView == null || countAvailable() < 2) {
            return;
        }
        Context context = getContext();
        int pad = DensityUtils.dp2px(context, 8);
        guideView = new TextView(context);
        guideView.setText("长按悬浮球，查看更多");
        guideView.setTextColor(Color.WHITE);
        guideView.setTextSize(12);
        guideView.setPadding(pad, pad / 2, pad, pad / 2);
        DensityUtils.setGradientDrawable(guideView, pad * 2, 0xcc000000, 0, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        // One slot above the main ball, near the right edge.
        lp.bottomMargin = bottomMargin + ballSpace;
        lp.rightMargin = pad;
        addView(guideView, lp);
    }

    private void removeGuide() {
        if (guideView != null) {
            removeView(guideView);
            guideView = null;
        }
    }

    private int countAvailable() {
        int count = 0;
        for (BaseBallView v : ballViews) {
            if (BallUtils.isBallAvailable(v.getBallBean())) {
                count++;
            }
        }
        return count;
    }

    private void bindBall(final BaseBallView v) {
        // The view's own callback and a plain click both go to the same handler.
        v.setOnBallViewListener(() -> onBallClicked(v));
        v.setOnClickListener(view -> onBallClicked(v));
        // A drag that outlasts the long-press timeout is no long press: the position at the down
        // event is kept to tell the two apart.
        v.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downTx = view.getTranslationX();
                downTy = view.getTranslationY();
            }
            // Returning false leaves the view's own click and long-click detection running.
            return false;
        });
        // Exact float equality: any change in translation since the down event makes this return
        // false without calling onBallLongPressed.
        v.setOnLongClickListener(view -> view.getTranslationX() == downTx && view.getTranslationY() == downTy
                && onBallLongPressed(v));
    }

    private void onBallClicked(BaseBallView v) {
        if (listener != null) {
            listener.onBallClicked(v, v.getBallBean());
        }
        // A tap while expanded makes the tapped ball the new main and shrinks; a tap while shrunk
        // leaves the layout as it is.
        if (expanded) {
            expanded = false;
            updateBalls(v.getBallBean());
        }
    }

    private boolean onBallLongPressed(BaseBallView v) {
        if (listener != null) {
            listener.onBallLongPressed(v, v.getBallBean());
            // Checked before removeGuide, so the guide-completed callback fires only when the hint
            // was on screen.
            if (guideView != null) {
                listener.onLongClickGuideCompleted();
            }
        }
        removeGuide();
        expanded = !expanded;
        // Keeps the current main; the pressed ball becomes main only when none is set.
        updateBalls(mainView != null ? mainView.getBallBean() : v.getBallBean());
        // The long press is always consumed.
        return true;
    }

    private void updateBalls(@Nullable BallBean main) {
        mainView = null;
        for (BaseBallView v : ballViews) {
            // Compared by reference, not equals: a bean equal in content but a different object
            // does not match, and if one object appears twice the last matching view wins.
            if (v.getBallBean() == main) {
                mainView = v;
            }
        }
        if (mainView == null) {
            expanded = false;
            removeGuide();
        }
        int slot = 0;
        for (BaseBallView v : ballViews) {
            boolean isMain = v == mainView;
            boolean shown = isMain || (expanded && BallUtils.isBallAvailable(v.getBallBean()));
            v.setMainBall(isMain);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // Example: main at index 0, extra A at index 1, B at index 2 unavailable, C at index
            // 3, expanded: main 200dp, A 280dp, C 360dp, and the hidden B keeps 200dp.
            lp.bottomMargin = bottomMargin + (shown && !isMain ? ++slot * ballSpace : 0);
            v.setLayoutParams(lp);
            // Extras copy the main ball's drag offset so the stack stays lined up with it.
            if (!isMain && mainView != null) {
                v.setTranslationX(mainView.getTranslationX());
                v.setTranslationY(mainView.getTranslationY());
            }
            // Read before setVisibility so that only a gone-to-visible change counts as an
            // exposure.
            boolean wasShown = v.getVisibility() == VISIBLE;
            v.setVisibility(shown ? VISIBLE : GONE);
            v.onCarouselVisibilityChanged(isMain);
            v.onExpandShrinkChanged(expanded && shown);
            v.setBtnCloseVisible(expanded);
            if (shown && !wasShown && resumed) {
                reportExposed(v);
            }
        }
    }

    private void reportExposed(BaseBallView v) {
        if (listener != null) {
            listener.onBallExposed(v, v.getBallBean());
        }
    }
}
