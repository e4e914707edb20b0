/*
 * Mutable Runnable that ApiRequests fills through chained setters on a worker thread and then
 * posts to the main thread. run() calls onSuccess with the result or onError with the code.
 * onError forwards to onFailure unless a subclass overrides it, and both default hooks do nothing.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

public class ResultCallback<T> implements Runnable {
    private boolean success;
    private T result;
    private int errorCode;

    public ResultCallback<T> setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public ResultCallback<T> setResult(T result) {
        this.result = result;
        return this;
    }

    public ResultCallback<T> setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public void run() {
        if(success) {
            onSuccess(result);
        } else {
            onError(errorCode);
        }
    }

    @MainThread
    protected void onSuccess(@NonNull T result) {

    }

    @MainThread
    protected void onError(int errorCode) {
        onFailure(errorCode);
    }

    @MainThread
    protected void onFailure(int errorCode) {
    }

}
