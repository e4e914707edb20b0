package com.smart.app.jijia.xin.RewardShortVideo;

import android.support.annotation.Nullable;

/**
 * A Runnable that carries one argument. Set it with setArg, then post or run: run() hands the
 * argument to onResult, which passes it on to call. A subclass overrides call, or onResult to wrap
 * it (PendingTask).
 */
public class FnRunnable<T> implements Runnable {

    private T arg;

    public FnRunnable<T> setArg(@Nullable T arg) {
        this.arg = arg;
        return this;
    }

    @Override
    public void run() {
        onResult(arg);
    }

    public void onResult(T result) {
        call(result);
    }

    protected void call(T t) {
    }

    /**
     * Sets the argument and runs the callback on the calling thread; a null callback is ignored.
     */
    public static <T> void run(@Nullable FnRunnable<T> callback, @Nullable T arg) {
        if (callback != null) {
            callback.setArg(arg).run();
        }
    }
}
