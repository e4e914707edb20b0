/*
 * Base RecyclerView holder that remembers the item and position from the last bind and reports
 * taps on the whole row to an optional ItemCallback. Subclasses must call super.onBindViewHolder
 * so that a tap reports the current item, not one from an earlier bind.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search.vh;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.smart.app.jijia.xin.RewardShortVideo.search.ItemCallback;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    @Nullable
    protected ItemCallback<T> listener;
    protected T item;
    protected int position;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * Does nothing while no listener is set. Otherwise it passes the item and position stored by
     * the last bind.
     */
    protected final void notifyItemClick() {
        if (listener != null) {
            listener.onBind(itemView, item, position);
        }
    }

    public void setListener(@Nullable ItemCallback<T> listener) {
        this.listener = listener;
    }


    public void onBindViewHolder(T item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        notifyItemClick();
    }

    public final void onViewRecycled() {
    }

}
