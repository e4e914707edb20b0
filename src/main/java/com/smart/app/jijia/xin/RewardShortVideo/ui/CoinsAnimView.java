/*
 * Overlay that shows a reward panel with a title and "+coins" text, then flies ten coin views from
 * a spot inside the panel to a screen rectangle and hides itself. The constructor inflates the
 * layout and adds the coins. onLayout records the screen positions of the coin start space and of
 * this view, setToLocOnScreen supplies the target, and playAnimation chains all steps in one
 * AnimatorSet. Layout must have run and the target must be set before playAnimation. With no
 * target, only the panel fades in and out.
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
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.DensityUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.utils.EventStatsManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;

import java.util.ArrayList;

/**
 * 金币奖励动画
 */
public class CoinsAnimView extends FrameLayout {
    static String TAG = "CoinsAnimView";
    /**
     * All timings are in milliseconds. Coins start 500 ms after the panel finishes fading in, each
     * later coin starts 100 ms after the previous one, and each flight takes 500 ms.
     */
    static long coinsStartDelay = 500;
    static long coinsDur = 500;
    static long coinsDurStep = 100;
    static long animPanelFadeInDur = 300;
    static long animPanelFadeOutDur = 500;

    /**
     * The ten coins made in the constructor. The animator count, the start delays and the fixed
     * indexes in playAnimation all follow from this list's size.
     */
    private ArrayList<View> coinViews = new ArrayList<>();
    /**
     * Screen position of coinsSpace's top-left corner. It is refreshed in onLayout and stays 0,0
     * until the first layout.
     */
    private final int[] coinsLoc = new int[2];
    /** 本View在屏幕上的位置 */
    private final int[] thisLoc = new int[2];


    /** 最终需要显示的金币数量文本 */
    private final TextView countView;
    /** 标题 */
    private final TextView titleView;
    private View panelView;
    private Space coinsSpace;
    /** 屏幕上的金币区域 */
    @Nullable
    private Rect targetRect;

    /**
     * Coin width and height in pixels (50 dp), also used to center a coin on the target.
     */
    private int coinSize;

    public CoinsAnimView(@NonNull Context context) {
        this(context, null);
    }

    public CoinsAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root adds the layout first, so the coins added afterwards draw on
        // top of the panel.
        inflate(context, R.layout.layout_coins_anim_view, this);

        countView = findViewById(R.id.tv_coins_count);
        titleView = findViewById(R.id.tv_title);
        panelView = findViewById(R.id.fl_panel);
        coinsSpace = findViewById(R.id.space_coins);

        coinSize = DensityUtil.dp2px(context, 50);

        StatusBarHelper.setRoundBackground(findViewById(R.id.iv_bg),
                0xCC000000, DensityUtil.dp2px(context, 4));

        // Coins start GONE and become visible only when their own animator starts.
        int count = 10;
        for (int i = 0; i < count; i++) {
            View coinView = new View(context);
            coinView.setVisibility(GONE);
            coinView.setBackgroundResource(R.drawable.common_coin);
            addView(coinView, new LayoutParams(coinSize, coinSize));
            coinViews.add(coinView);
        }
    }

    /**
     * Builds one animator per coin, all with the same path and duration. Each coin moves from
     * "from" to "to" while fading to half alpha and shrinking to 0.8 scale. A coin is visible only
     * while its own animator runs, so a delayed coin stays hidden until its turn.
     */
    private Animator[] createCoinAnimators(int[] from, int[] to, long dur) {
        int count = coinViews.size();
        Animator[] animators = new Animator[count];

        for (int i = 0; i < count; i++) {
            View coinView = coinViews.get(i);

            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.5f);
            PropertyValuesHolder scaleFade = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.8f);
            PropertyValuesHolder scaleFadeY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.8f);
            PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from[0], to[0]);
            PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from[1], to[1]);

            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(coinView, alpha, scaleFade, scaleFadeY, translateY, translateX)
                    .setDuration(dur);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    coinView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    coinView.setVisibility(View.INVISIBLE);
                }
            });

            animators[i] = anim;
        }

        return animators;
    }

    private ObjectAnimator createPanelFadeIn(long dur) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        PropertyValuesHolder scaleFade = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 1.0f);
        PropertyValuesHolder scaleFadeY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 1.0f);

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(panelView, alpha, scaleFade, scaleFadeY)
                .setDuration(dur);
        // An overshoot tension of 2 makes the panel grow past full size briefly before settling.
        anim.setInterpolator(new OvershootInterpolator(2.0f));
        return anim;
    }

    private ObjectAnimator createPanelFadeOut(long dur) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(panelView, alpha)
                .setDuration(dur);
        return anim;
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
        // Positions are re-read only in a layout pass where this view's bounds changed.
        if (changed) {
            coinsSpace.getLocationOnScreen(coinsLoc);
            this.getLocationOnScreen(thisLoc);
            DebugLogUtil.debug(TAG, "onLayout thisLoc:" + thisLoc[0] +", " + thisLoc[1] + " mCoinsLoc:" + coinsLoc[0] + ", " + coinsLoc[1]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DebugLogUtil.debug(TAG, "onMeasure widthMeasureSpec:" + widthMeasureSpec + ", heightMeasureSpec:" + heightMeasureSpec);
    }

    public void playAnimation(String title, int coins, @Nullable final FnRunnable<Void> callback) {
        DebugLogUtil.debug(TAG, "playAnimation");

        this.setVisibility(VISIBLE);
        titleView.setText(title);
        countView.setText("+" + coins);
        panelView.setVisibility(VISIBLE);

        int count = coinViews.size();

        // This delay is counted from the end of the fade-in. With ten coins: 500 + 9*100 - 500 =
        // 900 ms. The 500 ms fade-out then ends at 1400 ms, exactly when the last coin starts.
        long panelFadeOutStartDelay = coinsStartDelay + (count - 1) * coinsDurStep - animPanelFadeOutDur;
        // 金币View是本View的子View，起点需从屏幕坐标换算为相对本View的坐标
        int[] from = {coinsLoc[0] - thisLoc[0], coinsLoc[1] - thisLoc[1]};
        Animator[] coinsAnimators = null;
        // 目标区域中心，换算为相对本View的坐标
        if (targetRect != null) {
            // Subtracting half the coin size puts the coin's center on the target's center.
            // Example: target centerX 300, thisLoc x 0 and a coin of 150 px give x = 300 - 0 - 75
            // = 225.
            int[] to = {targetRect.centerX() - thisLoc[0] - coinSize/2, targetRect.centerY() - thisLoc[1] - coinSize/2};
            coinsAnimators = createCoinAnimators(from, to, coinsDur);
        }

        ObjectAnimator panelFadeInAnim = createPanelFadeIn(animPanelFadeInDur);
        Animator panelFadeOutAnim = createPanelFadeOut(animPanelFadeOutDur);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(panelFadeInAnim);

        panelFadeOutAnim.setStartDelay(panelFadeOutStartDelay);
        // after(panelFadeInAnim) schedules the fade-out, and below every coin, once the fade-in
        // has ended; their own start delays count from that point.
        animSet.play(panelFadeOutAnim).after(panelFadeInAnim);

        if (coinsAnimators != null) {
            for (int i = 0; i < coinsAnimators.length; i++) {
                Animator anim = coinsAnimators[i];
                // Coin i waits 500 + i*100 ms, so coin 0 starts at 500 and coin 9 at 1400. Each
                // lands 500 ms later, the last at 1900 ms.
                long delay = coinsStartDelay + i * coinsDurStep;
                anim.setStartDelay(delay);
                animSet.play(anim).after(panelFadeInAnim);
            }

            // 隐藏面版
            coinsAnimators[count - 1].addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    panelView.setVisibility(View.GONE);
                }
            });

            // The "coins" event fires once, when the coin at index 4 starts at 900 ms. Without a
            // target it fires when the panel starts fading out, which is also at 900 ms.
            coinsAnimators[4].addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    EventStatsManager.getInstance().onEvent("coins");
                }
            });
        } else {
            panelFadeOutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    EventStatsManager.getInstance().onEvent("coins");
                }
            });
        }

        // 动画完毕
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (callback != null) {
                    callback.run();
                }
            }
        });

        animSet.start();
    }

    /**
     * 必须在调用{@link #playAnimation(String, int, FnRunnable)}之前调用
     *
     * @param targetRect 屏幕坐标
     */
    public void setToLocOnScreen(Rect targetRect) {
        // Passing null makes playAnimation skip the coin flight.
        this.targetRect = targetRect;
    }
}
