// Stand-in for the maker's web-view SDK FnRunnable.
package com.smart.system.webview.utils;

/**
 * Stand-in for the maker's web-view SDK FnRunnable: a callback that can be posted as a Runnable
 * once its argument is set.
 */
public abstract class FnRunnable<T> implements Runnable {
    private T arg;

    public FnRunnable<T> setArg(T arg) {
        this.arg = arg;
        return this;
    }

    @Override
    public void run() {
        call(arg);
    }

    public abstract void call(T arg);
}
