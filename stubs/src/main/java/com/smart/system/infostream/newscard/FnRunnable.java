// Stand-in for the info-stream SDK's callback: setArg stores the argument and returns the callback
// as a Runnable, whose run() hands it to call().
package com.smart.system.infostream.newscard;

public abstract class FnRunnable<T> implements Runnable {

    private T mArg;

    public FnRunnable<T> setArg(T arg) {
        mArg = arg;
        return this;
    }

    @Override
    public void run() {
        call(mArg);
    }

    protected abstract void call(T arg);
}
