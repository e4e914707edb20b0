/*
 * Shows a floating-ball coin dialog with a "+coins" line and a button, with an optional feed ad
 * above them in the card view. The ad and its countdown run only when adPosId is non-empty and
 * PhoneBrandFlags.FLAG_TRUE holds. When the countdown reports zero, or when there is no ad, the
 * skip label is hidden and the close icon is shown. The close icon and the button each dismiss the
 * dialog, release the ad helper and then call the matching Callback method if a callback was
 * passed.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.app.Activity;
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

public class FloatingBallCoinsDialog {
    public static void show(@NonNull Activity activity, String scene, String adPosId, int coins, String buttonText, @Nullable Callback callback) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_floating_ball_coins, null);

        final TextView tv_get = view.findViewById(R.id.tv_get);
        final ImageView iv_close = view.findViewById(R.id.iv_close);
        final TextView tx_skip = view.findViewById(R.id.tx_skip);

        final CardView cardView = view.findViewById(R.id.card_view);

        final TextView tx_coins = view.findViewById(R.id.tx_coins);
        // A coins value of 30 shows as "+30".
        tx_coins.setText("+" + coins);
        tv_get.setText(buttonText);

        final DialogAdHelper dialogAdHelper = new DialogAdHelper(cardView);
        boolean showMock = PhoneBrandFlags.FLAG_TRUE;
        if (showMock && !TextUtils.isEmpty(adPosId)) {
            dialogAdHelper.loadFeedAd(activity, scene, adPosId, activity.getResources().getInteger(R.integer.dialog_ad_width));

            // Here the label shows only the number, with no extra text. tx_skip also gets no click
            // listener in this dialog, so it only displays the countdown.
            DialogAdHelper.countDown(3, new FnRunnable<Integer>() {
                @Override
                public void call(Integer result) {
                    tx_skip.setText(result + "s");
                    if (result == 0) {
                        tx_skip.setVisibility(View.GONE);
                        iv_close.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (DebugLogUtil.isDebug()) {
                Toast.makeText(activity, "广告位:" + adPosId, Toast.LENGTH_LONG).show();
            }
        } else {
            tx_skip.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
        }

        final CustomViewDialog.Builder builder = new CustomViewDialog.Builder(activity);
        builder.setContentView(view);
        builder.setCancelable(false);
        // Both cancel settings are off, leaving dismissal to the two click handlers below.
        builder.setCanceledOnTouchOutside(false);

        final CustomViewDialog dialog = builder.create();
        dialog.show();

        // Dismiss and release come before the callback, so the dialog is already gone when close
        // runs.
        iv_close.setOnClickListener(v -> {
            dialog.dismiss();
            dialogAdHelper.release();
            if (callback != null) {
                callback.close();
            }
        });

        tv_get.setOnClickListener(v -> {
            dialog.dismiss();
            dialogAdHelper.release();
            if (callback != null) {
                callback.get();
            }
        });
    }

    public interface Callback {
        void close();

        void get();
    }
}
