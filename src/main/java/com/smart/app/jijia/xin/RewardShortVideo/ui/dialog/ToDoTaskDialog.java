/*
 * Shows a task prompt with a caller-given title, icon and action label, optionally topped with a
 * feed ad. When ads are enabled and an ad position id is given, a DialogAdHelper loads the ad into
 * the card, and a 3-second countdown on the skip label later swaps it for the close icon.
 * Otherwise the close icon is visible at once. One shared click listener tells the views apart by
 * identity. Every exit dismisses the dialog and releases the ad helper before calling the optional
 * Callback: close() for skip or close, and get() for the action button.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.PhoneBrandFlags;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.DialogAdHelper;

public class ToDoTaskDialog {
    public interface Callback {
        void get();

        void close();
    }

    public static void showToDoTask(@NonNull Activity activity, String appKey, String adPosId,
                         String title, String actionName, @DrawableRes int icon, @Nullable Callback callback) {

        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_todo_task, null);

        TextView btnAction = viewGroup.findViewById(R.id.action);
        TextView tvUnlock = viewGroup.findViewById(R.id.tv_hit);
        CardView cardViewAd = viewGroup.findViewById(R.id.ad_bar);
        ImageView imageView = viewGroup.findViewById(R.id.icon);
        ImageView closeView = viewGroup.findViewById(R.id.close);
        TextView skipTextView = viewGroup.findViewById(R.id.skip);

        btnAction.setText(actionName);
        tvUnlock.setText(title);
        imageView.setImageResource(icon);
        // The helper is created even when no ad is loaded, because every click path calls
        // release() on it.
        DialogAdHelper dialogAdHelper = new DialogAdHelper(cardViewAd);

        // 无广告时直接显示关闭按钮，否则展示广告并在倒计时结束后显示关闭按钮
        boolean available = PhoneBrandFlags.FLAG_TRUE;
        // TextUtils.isEmpty treats both null and "" as empty, so either one skips the ad and shows
        // the close icon right away.
        if (!available || TextUtils.isEmpty(adPosId)) {
            skipTextView.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);

        } else {
            // The last argument is read from an integer resource, so changing it needs no code
            // edit.
            dialogAdHelper.loadFeedAd(
                    activity, appKey, adPosId,
                    activity.getResources().getInteger(R.integer.todo_task_ad_index));
            // Each tick passes the remaining seconds, and the label reads, for example, "2s 跳过".
            // At 0 the label is hidden and the close icon takes its place. The skip label already
            // has the close listener, so tapping it during the countdown also ends the dialog.
            DialogAdHelper.countDown(3, new FnRunnable<Integer>() {
                @Override
                public void call(Integer arg) {
                    skipTextView.setText(arg + "s 跳过");

                    if (arg == 0) {
                        skipTextView.setVisibility(View.GONE);
                        closeView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Debug builds only: shows which ad position was requested.
            if (DebugLogUtil.isDebug()) {
                Toast.makeText(activity, "广告位:" + adPosId, Toast.LENGTH_LONG).show();
            }
        }

        CustomViewDialog.Builder builder = new CustomViewDialog.Builder(activity);
        builder.setContentView(viewGroup);

        builder.setCancelable(false);

        builder.setCanceledOnTouchOutside(false);

        CustomViewDialog dialog = builder.create();
        dialog.show();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing by reference works because these are the only three views given this
                // listener, as set up just below.
                if (v == skipTextView || v == closeView) {
                    dialog.dismiss();
                    dialogAdHelper.release();
                    if (callback != null) {
                        callback.close();
                    }

                } else if (btnAction == v) {
                    dialog.dismiss();
                    dialogAdHelper.release();
                    if (callback != null) {
                        callback.get();
                    }
                }
            }
        };

        skipTextView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        btnAction.setOnClickListener(clickListener);

    }
}
