/*
 * A draggable progress ring that moves one percent per tick on the view's handler while granted
 * time remains. notifyActiveOnce pushes targetEndTime forward, and update() keeps re-posting the
 * tick until that time passes; loop mode re-grants stepTime every stepTime. Whenever progress
 * wraps past 100, Callback.onCircleCompleted is asked, and a true answer disables and zeroes the
 * ring until setRunEnable(true, ...) and a new activation. Activations take effect only after
 * setParams has given totalTime >= stepTime > 0.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.floatingball;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.widget.CircleProgressView;
import com.smart.app.jijia.xin.RewardShortVideo.widget.DraggableFrameLayout;
import com.smart.system.infostream.R;

public class FloatingBallView extends DraggableFrameLayout {
    private static String TAG = "FloatingBallView";

    public interface Callback {
        boolean onCircleCompleted(long remainTime);
    }

    private final CircleProgressView progressView;//进度条View
    private final ImageView iconView;//非Lottie资源View
    private final LottieAnimationView lottieView;//小金币Loading View

    /**
     * Milliseconds per 1% tick, so one circle takes 100 of these intervals.
     */
    private int updateInterval = 250;//进度条处理间隔
    private long totalTime = 0;//每1圈总时长，每1圈进度范围(0~100)
    private long stepTime = 0;//每次激活可持续运行的时长
    /**
     * notifyActiveOnce only ever moves this forward; notifyActiveLoop sets it directly.
     */
    private long targetEndTime;//一次进度消耗的目标结束绝对时间

    private float curProgress = 0;//当前进度(0~100)
    /**
     * Keeps a second tick chain from being started while one is pending.
     */
    private boolean isUpdating = false;//当前是否有更新进度
    private boolean runEnable = true;//更新是否启用
    private boolean loopEnable = false;//循环通知加载启用
    private Callback callback;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            curProgress += 1f;
            if (curProgress >= 100) {
                // Subtracting 100 keeps progress in 0..100 and carries any excess into the next
                // circle.
                curProgress -= 100;
                DebugLogUtil.debug(TAG, "mUpdateRunnable.run 完成一圈");
                //跑完一圈了
                long remainTime = targetEndTime - SystemClock.elapsedRealtime();
                if (callback != null && callback.onCircleCompleted(remainTime)) {
                    //等待领取金币，此处后面就不继续进度了
                    setRunEnable(false, true);
                    return;
                }
            }
            progressView.setProgress(curProgress);
            update();
        }
    };
    /**
     * Re-posts itself before granting another stepTime, so looping continues as long as both
     * loopEnable and runEnable hold.
     */
    private Runnable loopActiveRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLogUtil.debug(TAG, "mLoopActiveRunnable.run mRunEnable:" + runEnable);
            if (runEnable) {
                loopActive();
                notifyActiveOnce(null);
            }
        }
    };

    public FloatingBallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fs_view_floating_ball, this);
        progressView = (CircleProgressView) findViewById(R.id.circle_progress_view);
        iconView = (ImageView) findViewById(R.id.iv);
        lottieView = (LottieAnimationView) findViewById(R.id.animation_view);
    }

    /**
     * e.g. the defaults 20000/5000 pass, while the initial 0/0 fails and blocks all activation.
     */
    private boolean isParamsValid() {
        return totalTime >= stepTime && stepTime > 0;
    }

    private void loopActive() {
        DebugLogUtil.debug(TAG, "loopActive " + loopEnable);
        if (loopEnable) {
            postDelayed(loopActiveRunnable, stepTime);
        }
    }

    /**
     * The next tick is posted only while time remains. Otherwise the chain ends and isUpdating is
     * cleared so the next activation starts a new chain.
     */
    private void update() {
        long now = SystemClock.elapsedRealtime();
        long d = targetEndTime - now;
        if (d > 0) {
            postDelayed(updateRunnable, updateInterval);
        } else {
            isUpdating = false;
        }
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    public void setCurProgress(float cur) {
        progressView.setProgress(cur);
        curProgress = cur;
    }

    public void setParams(long totalTime, long stepTime) {
        this.totalTime = totalTime;
        this.stepTime = stepTime;
        float DT = 100;
        // The tick is totalTime/100 with a floor of 250 ms, e.g. 20000 gives 200, floored to 250,
        // so a circle takes 25 s; 60000 gives 600.
        updateInterval = (int) Math.max(this.totalTime / DT, 250);
        DebugLogUtil.debug(TAG, "setParams mTotalTime:" + this.totalTime + ", DT:" + updateInterval + ", mStepProgress:" + 100 / DT);
    }

    /**
     * A null minTime grants stepTime, and a non-positive one is ignored. Calls made while disabled
     * are dropped, not queued.
     */
    public void notifyActiveOnce(@Nullable Long minTime) {
        DebugLogUtil.debug(TAG, "notifyActiveOnce  mRunEnable:" + runEnable + ", stepTime:" + minTime + ", mIsUpdating:" + isUpdating);
        if (!isParamsValid()) {
            return;
        }
        if ((minTime != null && minTime <= 0)) {
            return;
        }
        if (runEnable) {
            long aim = SystemClock.elapsedRealtime() + (minTime != null ? minTime : stepTime);
            // Taking the max keeps a short grant from cutting off an earlier, longer one.
            targetEndTime = Math.max(targetEndTime, aim);
            if (!isUpdating) {
                update();
                isUpdating = true;
            }
        }
    }

    public void notifyActiveLoop(boolean yes) {
        DebugLogUtil.debug(TAG, "notifyActiveLoop  mRunEnable:" + runEnable + ", yes:" + yes + ", mIsUpdating:" + isUpdating);
        if (yes) {
            if (!isParamsValid()) {
                return;
            }
            loopEnable = true;
            if (runEnable) {
                targetEndTime = SystemClock.elapsedRealtime() + stepTime;
                if (!isUpdating) {
                    update();
                    isUpdating = true;
                }
                loopActive();
            }
        } else {
            // Turning looping off only clears the flag. An already-posted loop runnable still
            // grants one more activation but does not re-post itself.
            loopEnable = false;
        }
    }

    /**
     * Disabling removes both pending runnables, and resetWhenDisable also zeroes progress.
     * Re-enabling restarts only loop mode; otherwise the caller must grant time again, as the
     * controller does after a claim.
     */
    public void setRunEnable(boolean enable, boolean resetWhenDisable) {
        boolean lastEnable = runEnable;
        DebugLogUtil.debug(TAG, "setRunEnable last enable:" + lastEnable + ", cur enable:" + enable);
        runEnable = enable;
        if (!enable) {
            removeCallbacks(updateRunnable);
            removeCallbacks(loopActiveRunnable);
            isUpdating = false;
            if (resetWhenDisable) {
                progressView.setProgress(0);
                curProgress = 0;
            }
        } else if (!lastEnable) {//从不可用变为可用
            if (loopEnable) {
                //循环通知
                loopActive();
                notifyActiveOnce(null);
            }
        }
    }

    /**
     * The coin animation replaces the static icon while a reward waits to be claimed.
     */
    public void startLottieAnim() {
        iconView.setVisibility(GONE);
        lottieView.setVisibility(VISIBLE);
        lottieView.playAnimation();
    }

    public void stopLottieAnim() {
        iconView.setVisibility(VISIBLE);
        lottieView.setVisibility(GONE);
        lottieView.cancelAnimation();
    }

}
