package com.smart.app.jijia.xin.RewardShortVideo.search;

import android.view.View;

/**
 * 回调<br>
 */
public class ItemCallback<T> {
    /**
     * @param itemView itemView
     * @param data     item data
     * @param position item position
     */
    public void onBind(View itemView, T data, int position) {
        // The default throws, so every subclass must override onBind. onRecycle is optional and
        // does nothing by default.
        throw new NullPointerException();
    }

    /**
     * @param itemView itemView
     * @param data     item data
     * @param position item position
     */
    public void onRecycle(View itemView, T data, int position) {
    }
}
