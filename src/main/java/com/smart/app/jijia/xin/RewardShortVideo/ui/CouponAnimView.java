/*
 * Shows a dark rounded panel with a title and a message, then flies a row of coin views from a
 * placeholder inside the panel to a screen rectangle given through setToLocOnScreen. onLayout
 * caches the screen positions of the placeholder and of this view. playAnimation turns those
 * positions and the target rectangle into translation offsets for the coins. One AnimatorSet runs
 * everything: the panel scales in, the coins start one after another after it, and the panel fades
 * out. When the set ends the view hides itself and runs the optional callback; without a target
 * rectangle only the panel fades in and out.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.DensityUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.utils.EventStatsManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;

import java.util.ArrayList;

/**
 * 券面板动画（附带金币飞向目标位置的动画）
 */
public class CouponAnimView extends FrameLayout{
    static String TAG = "CouponAnimView";
    /**
     * Timings in milliseconds used by playAnimation. With these defaults the coins leave 500, 600
     * … 1400 ms after the panel finishes fading in, and each flies for 500 ms.
     */
    static long animPanelFadeInDur = 300;
    static long animPanelFadeOutDur = 500;
    static long coinsStartDelay = 500;
    static long coinsDur = 500;
    static long coinsDurStep = 100;

    private final TextView titleView;
    private final TextView messageView;
    private View panelView;
    private Space coinsSpace;
    @Nullable
    private Rect locOnScreen;

    /**
     * Ten coin views are created in the constructor; their count drives both the stagger and the
     * fade-out delay in playAnimation.
     */
    private ArrayList<View> coinViews = new ArrayList<>();
    /**
     * Screen coordinates filled by onLayout. They stay (0, 0) until the first layout pass that
     * reports a change, so a play before that starts the coins from this view's own top-left
     * corner.
     */
    private final int[] coinsLoc = new int[2];
    private final int[] thisLoc = new int[2];

    /**
     * Size in pixels of 50dp; half of it is subtracted from the target centre so that a coin of
     * this size lands centred on the target.
     */
    private int coinSize;

    public CouponAnimView(@NonNull Context context) {
        this(context, null);
    }

    public CouponAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.coupon_layout, this);

        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);

        panelView = findViewById(R.id.card_view);
        coinsSpace = (Space) findViewById(R.id.coins_space);

        coinSize = DensityUtil.dp2px(context, 50);

        StatusBarHelper.setRoundBackground(panelView, 0xcc000000, DensityUtil.dp2px(context, 4));

        int minCoinsWidth = getResources().getDimensionPixelSize(R.dimen.min_coins_width);
        int minCoinsHeight = getResources().getDimensionPixelSize(R.dimen.min_coins_height);
        // The coins are added after the inflated layout, so they draw above the panel; each stays
        // invisible until its own animator starts.
        for (int i = 0; i < 10; i++) {
            View coinView = new View(context);
            coinView.setVisibility(INVISIBLE);
            coinView.setBackgroundResource(R.drawable.coins);
            addView(coinView, new LayoutParams(minCoinsWidth, minCoinsHeight));
            coinViews.add(coinView);
        }

    }

    /**
     * Builds one animator per coin. Each moves from startXY to destinationXY, as translation from
     * the coin's layout position at this view's top-left, while fading to half opacity and
     * shrinking to 80%; the caller sets the start delays.
     */
    private Animator[] createCoinAnimators(int[] startXY, int[] destinationXY, long dur) {

        int coinCount = coinViews.size();

        Animator[] animators = new Animator[coinCount];
        for (int i = 0; i < coinCount; i++) {
            final View view = coinViews.get(i);

            PropertyValuesHolder animAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f);
            PropertyValuesHolder animScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f);
            PropertyValuesHolder animScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f);

            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", startXY[0], destinationXY[0]);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", startXY[1], destinationXY[1]);

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, animAlpha, animScaleX, animScaleY, holderY, holderX).setDuration(dur);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // A coin shows only during its own flight and hides again when it lands, so
                    // finished coins do not stay on screen.
                    view.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(INVISIBLE); //INVISIBLE
                }
            });
            animators[i] = animator;
        }

        return animators;
    }

    /**
     * Panel entrance: from transparent at half size to full size, with an overshoot tension of 2
     * so it briefly grows past full size before settling.
     */
    private ObjectAnimator createFadeInAnimator(long dur) {
        PropertyValuesHolder animAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        PropertyValuesHolder animScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.0f);
        PropertyValuesHolder animScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(panelView, animAlpha, animScaleX, animScaleY).setDuration(dur);
        animator.setInterpolator(new OvershootInterpolator(2.0f));
        return animator;
    }

    private ObjectAnimator createFadeOutAnimator(long dur) {
        PropertyValuesHolder animAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(panelView, animAlpha).setDuration(dur);

        return animator;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLogUtil.debug(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.debug(TAG, "onDetachedFromWindow");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Positions are read only when the bounds changed. Both are taken on screen so that
        // subtracting them gives coordinates local to this view.
        if (changed) {
            coinsSpace.getLocationOnScreen(coinsLoc);
            this.getLocationOnScreen(thisLoc);
            DebugLogUtil.debug(TAG, "onLayout thisLoc:" + thisLoc[0] + ", " + thisLoc[1] + " mCoinsLoc:" + coinsLoc[0] + ", " + coinsLoc[1]);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DebugLogUtil.debug(TAG, "onMeasure widthMeasureSpec:" + widthMeasureSpec + ", heightMeasureSpec:" + heightMeasureSpec);

    }

    /**
     * 播放动画
     *
     * @param title         标题
     * @param message       内容
     * @param coinsStartDelay   播放金币动画前的延时
     * @param callback      回调
     */
    public void playAnimation(String title, String message, @Nullable Long coinsStartDelay, @Nullable FnRunnable<Void> callback) {
        DebugLogUtil.debug(TAG, "playAnimation");

        //可见性
        this.setVisibility(VISIBLE); //VISIBLE
        titleView.setText(title);
        messageView.setText(message);
        panelView.setVisibility(VISIBLE);

        //动画时长
        if (coinsStartDelay == null) {
            // A null delay falls back to the 500 ms class default. The parameter shadows the
            // static field, which is why the qualified name is needed here.
            coinsStartDelay = CouponAnimView.coinsStartDelay;
        }
        long startDelay = coinsStartDelay;
        long coinsDurStep = CouponAnimView.coinsDurStep;
        int coinCount = coinViews.size();
        // Worked with the defaults: 500 + (10 − 1) × 100 − 500 = 900 ms after the fade-in ends, so
        // 1200 ms into the set. The 500 ms fade then ends at 1700 ms, the moment the last coin
        // starts.
        long panelViewDisapperStartDelay = startDelay + (coinCount - 1) * coinsDurStep - animPanelFadeOutDur; //最后一个金币消失的时候，panel 可以消失

        //计算起始坐标和目的地坐标
        int[] startXY = new int[]{coinsLoc[0] - thisLoc[0], coinsLoc[1] - thisLoc[1]};

        Animator[] coinAnimators = null;
        if (locOnScreen != null) {
            // The target is the centre of locOnScreen converted to this view's coordinates, less
            // half a coin. Example: a rect centred at (540, 1800), with this view at (0, 0) and
            // coinSize 150 px, gives (465, 1725).
            int[] destinationXY = new int[]{locOnScreen.centerX() - thisLoc[0] - coinSize / 2, locOnScreen.centerY() - thisLoc[1] - coinSize / 2};
            coinAnimators = createCoinAnimators(startXY, destinationXY, coinsDur);
        }

        ObjectAnimator fadeInAnimator = createFadeInAnimator(animPanelFadeInDur);
        Animator fadeOutAnimator = createFadeOutAnimator(animPanelFadeOutDur);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeInAnimator);
        // This delay counts from the end of the fade-in, because the set plays the fade-out after
        // fadeInAnimator.
        fadeOutAnimator.setStartDelay(panelViewDisapperStartDelay);
        animatorSet.play(fadeOutAnimator).after(fadeInAnimator);

        if (coinAnimators != null) {
            for (int i = 0; i < coinAnimators.length; i++) {
                Animator animator = coinAnimators[i];
                // Coin i waits startDelay + i × coinsDurStep after the fade-in, so with the
                // defaults coin 0 leaves at 500 ms and coin 9 at 1400 ms.
                animator.setStartDelay(startDelay + i * coinsDurStep);
                animatorSet.play(animator).after(fadeInAnimator);
            }

            // When the last coin starts, the panel is set to GONE. With the default timings its
            // fade-out has just reached zero opacity at that moment.
            Animator animatorE = coinAnimators[coinCount - 1];
            animatorE.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    panelView.setVisibility(GONE);
                }
            });
            // The "coins" statistics event fires when the coin at index 4 starts. This needs at
            // least five coins, which the constructor's ten provide.
            animatorE = coinAnimators[4];
            animatorE.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    EventStatsManager.getInstance().onEvent("coins");
                }
            });
        } else {
            // Without a target there are no coins, so the same event is tied to the start of the
            // panel fade-out instead.
            fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    EventStatsManager.getInstance().onEvent("coins");
                }
            });
        }

        // Fires after every child animator has finished: the last coin landing, or the fade-out
        // ending when there are no coins.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //UI不可见
                setVisibility(GONE);
                if (callback != null) {
                    callback.run();
                }
            }
        });

        animatorSet.start();
    }

    /**
     *
     * @param locOnScreen   金币飞向的目标区域（屏幕坐标）
     */
    public void setToLocOnScreen(Rect locOnScreen) {
        // The rectangle is only stored and takes effect on the next playAnimation call; a null
        // value makes that call skip the coin flight.
        this.locOnScreen = locOnScreen;
    }

}
