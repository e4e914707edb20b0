package com.smart.app.jijia.xin.RewardShortVideo;

import android.support.annotation.Nullable;

/**
 * A Runnable that carries one argument. Set it with setArg/setResult/setParam, then post or run:
 * run() hands the argument down the chain onResult -> call -> run(T) -> onRun, so a subclass
 * overrides whichever one of them it likes.
 */
public class FnRunnable<T> implements Runnable {

    private T arg;

    public FnRunnable<T> setArg(@Nullable T arg) {
        this.arg = arg;
        return this;
    }

    public FnRunnable<T> setResult(@Nullable T result) {
        return setArg(result);
    }

    public FnRunnable<T> setParam(@Nullable T param) {
        return setArg(param);
    }

    @Override
    public void run() {
        onResult(arg);
    }

    public void onResult(T result) {
        call(result);
    }

    protected void call(T t) {
        run(t);
    }

    public void run(T t) {
        onRun(t);
    }

    public void onRun(T t) {
    }

    /**
     * Sets the argument and runs the callback on the calling thread; a null callback is ignored.
     */
    public static <T> void run(@Nullable FnRunnable<T> callback, @Nullable T arg) {
        if (callback != null) {
            callback.setArg(arg).run();
        }
    }

    public static <T> void safeRun(@Nullable FnRunnable<T> callback, @Nullable T arg) {
        run(callback, arg);
    }

    public static <T> void dispatch(@Nullable FnRunnable<T> callback, @Nullable T arg) {
        run(callback, arg);
    }

    public static <T> void callIfNotNull(@Nullable FnRunnable<T> callback, @Nullable T arg) {
        run(callback, arg);
    }
}
