package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can pause. After each interval onTick gets the time left;
 * the last tick always delivers 0, then the timer stops. For example start(1000, 400) ticks 600,
 * 200 and 0. start restarts a running timer; pause and resume keep the part of the interval that
 * was left.
 */
public abstract class TaskCountdownTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millisLeft;
    private long interval;
    private long nextTickAt;
    private long pausedDelay = -1;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            millisLeft = Math.max(0, millisLeft - interval);
            if (millisLeft > 0) {
                schedule(Math.min(interval, millisLeft));
            } else {
                running = false;
            }
            onTick(millisLeft);
        }
    };

    public abstract void onTick(long millisUntilFinished);

    private void schedule(long delay) {
        nextTickAt = SystemClock.uptimeMillis() + delay;
        handler.postDelayed(tick, delay);
    }

    public void start(long millisInFuture, long countDownInterval) {
        cancel();
        if (millisInFuture <= 0 || countDownInterval <= 0) {
            return;
        }
        millisLeft = millisInFuture;
        interval = countDownInterval;
        running = true;
        schedule(Math.min(interval, millisLeft));
    }

    public void pause() {
        if (running && pausedDelay < 0) {
            handler.removeCallbacks(tick);
            pausedDelay = Math.max(0, nextTickAt - SystemClock.uptimeMillis());
        }
    }

    public void resume() {
        if (running && pausedDelay >= 0) {
            schedule(pausedDelay);
            pausedDelay = -1;
        }
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        pausedDelay = -1;
    }
}
