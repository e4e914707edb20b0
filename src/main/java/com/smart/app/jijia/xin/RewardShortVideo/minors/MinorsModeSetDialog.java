/*
 * Builds the minors-mode prompt as a view added on top of the activity's content frame, not as a
 * system dialog. The outer dialog_layout dismisses on any touch that reaches it, and the panel
 * holds the buttons. Each exit removes the view and reports a code to the callback: 1 for the
 * close icon, 2 for confirm, 3 for cancel, 4 for a touch outside the panel and 5 for the question
 * icon.
 */
package com.smart.app.jijia.xin.RewardShortVideo.minors;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ui.OnCustomClickListener;
import com.smart.app.jijia.xin.RewardShortVideo.widget.DialogRelativeLayout;
import com.smart.system.commonlib.DensityUtils;

/**
 * 青少年模式弹窗
 */
public class MinorsModeSetDialog {


    /**
     * hasCanceBtn shows or hides the cancel button. delay postpones showing the panel by 3000 ms,
     * while the outer layout is added at once.
     */
    public static void show(@NonNull Activity activity, boolean hasCanceBtn,
                             @Nullable Callback callback,
                             boolean delay) {
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);
        ViewGroup dialogView = (ViewGroup) (LayoutInflater.from(activity).inflate(R.layout.layout_minors_mode_dialog, null));
        DialogRelativeLayout dialogLayout = (DialogRelativeLayout) (dialogView.findViewById(R.id.dialog_layout));
        View btnClose = dialogView.findViewById(R.id.iv_close);

        TextView btnConfirm = (TextView) (dialogView.findViewById(R.id.btn_confirm));
        DensityUtils.setGradientDrawable(btnConfirm, 25, Color.WHITE, 1, Color.BLACK);

        TextView btnCancel = (TextView) (dialogView.findViewById(R.id.btn_cancel));
        ImageView btnQuestion = dialogView.findViewById(R.id.iv_question);

        LinearLayout dialogPanel = dialogView.findViewById(R.id.dialog_panel);

        if (hasCanceBtn) {
            DensityUtils.setGradientDrawable(btnCancel, 25, Color.WHITE, 1, Color.BLACK);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        // Replaces whatever layout params the layout file gave the panel, pinning it to the bottom
        // of its parent at wrap-content size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialogPanel.setLayoutParams(layoutParams);

        if (delay) {
            // With delay, the outer layout is already attached during the three seconds before the
            // panel shows, so a touch in that window reaches it and dismisses with code 4.
            frameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogPanel.setVisibility(View.VISIBLE);
                    dialogPanel.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom));
                }
            }, 3000);
        } else {
            dialogPanel.setVisibility(View.VISIBLE);
            dialogPanel.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom));
        }


        frameLayout.addView(dialogLayout);
        // Runs on the first touch event of any kind, not only a completed tap, so a press outside
        // the panel dismisses before the finger lifts.
        dialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                removeDialogView(frameLayout, dialogLayout);

                if (callback != null) {
                    callback.onClick(4);
                }

                return false;
            }
        });

        // 拦截面板上的点击，避免传到外层触发关闭
        dialogPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnConfirm.setOnClickListener(new OnCustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // When callback is null the buttons do nothing, and only a touch outside the panel
                // can close the prompt.
                if (callback != null) {
                    removeDialogView(frameLayout, dialogLayout);
                    callback.onClick(2);
                }
            }
        });

        btnClose.setOnClickListener(new OnCustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                if (callback != null) {
                    removeDialogView(frameLayout, dialogLayout);
                    callback.onClick(1);
                }
            }
        });

        btnCancel.setOnClickListener(new OnCustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                if (callback != null) {
                    removeDialogView(frameLayout, dialogLayout);
                    callback.onClick(3);
                }
            }
        });

        btnQuestion.setOnClickListener(new OnCustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                if (callback != null) {
                    removeDialogView(frameLayout, dialogLayout);
                    callback.onClick(5);
                }
            }
        });
    }


    /**
     * Removing a view that is no longer a child of parent leaves parent unchanged.
     */
    public static void removeDialogView(ViewGroup parent, ViewGroup view) {
        parent.removeView(view);
    }

    /**
     * Receives one code per dismissal, and the prompt is already detached when it runs.
     */
    public interface Callback {
        void onClick(int which);
    }
}
