/*
 * Reusable Runnable: setArgs stores two ints and returns this for chaining, and run passes them to
 * call, which subclasses override.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

public class IntPairRunnable implements Runnable
{
    int x, y;

    public IntPairRunnable(){
    }

    public IntPairRunnable setArgs(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    @Override
    public void run() {
        call(x, y);
    }

    public void call(int x, int y) {
    }
}
