/*
 * Shows a reward result: a "+amount" line, a chosen icon and a button labeled with typeDesc, above
 * an optional feed ad. Back press and outside taps cannot close it. With an ad slot, the close
 * icon stays hidden until a countdown reaches 0. The countdown label has no click listener here,
 * so until then the button is the only exit. The close icon reports close() and the button reports
 * get(), each after the dialog is dismissed and the ad released.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.annotation.SuppressLint;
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

public class CoinsGettedDialog {

    /**
     * iconResId sets the reward image; reg and blockId are passed to the ad helper, and a null or
     * empty blockId skips the ad and the countdown.
     */
    public static void show4(@NonNull final Activity activity, String reg, final String blockId, int rewardAmount, String typeDesc, int iconResId, @Nullable final Callback callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.dialog_coins_getted, null);
        TextView okButton = contentView.findViewById(R.id.ok_tv);
        TextView amountTextView = contentView.findViewById(R.id.amount_tv);
        ImageView coinImageView = contentView.findViewById(R.id.reward_iv);
        ImageView closeImageView = contentView.findViewById(R.id.close_iv);
        TextView countDownTextView = contentView.findViewById(R.id.count_down_tv);
        CardView adContainer = contentView.findViewById(R.id.ad_container_cv);

        final DialogAdHelper adHelper = new DialogAdHelper(adContainer);
        // The ad and countdown need both the brand flag and a non-empty slot id.
        if (PhoneBrandFlags.FLAG_TRUE && !TextUtils.isEmpty(blockId)) {
            adHelper.loadFeedAd(activity, reg, blockId, activity.getResources().getInteger(R.integer.ad_min_div_width));
            DialogAdHelper.countDown(3, new FnRunnable<Integer>() {
                @Override
                public void onResult(Integer countDown) {
                    // Only the number and "s" are shown; at 0 the label is hidden and the close
                    // icon appears.
                    countDownTextView.setText(countDown + "s");
                    if (countDown == 0) {
                        countDownTextView.setVisibility(View.GONE);
                        closeImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (DebugLogUtil.isDebug()) {
                Toast.makeText(activity, "广告位:" + blockId, Toast.LENGTH_LONG).show();
            }
        } else {
            countDownTextView.setVisibility(View.GONE);
            closeImageView.setVisibility(View.VISIBLE);
        }

        // The amount is shown as a plain integer with a plus sign, so 20 shows as "+20".
        amountTextView.setText("+" + rewardAmount);
        okButton.setText(typeDesc);
        coinImageView.setImageResource(iconResId);

        CustomViewDialog.Builder b = new CustomViewDialog.Builder(activity);
        b.setContentView(contentView);
        b.setCancelable(false);
        b.setCanceledOnTouchOutside(false);
        final CustomViewDialog dialog = b.create();
        dialog.show();

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the ad released before the callback, so the callback
                // runs with the dialog already gone.
                dialog.dismiss();
                adHelper.release();
                if (callback != null) {
                    callback.close();
                }
            }
        });

        // The button reports get(), unlike the close icon, so callers can tell accepting from
        // closing.
        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            adHelper.release();
            if (callback != null) {
                callback.get();
            }
        });
    }

    public static void showDefault(@NonNull final Activity activity, String reg, final String blockId, int rewardAmount, String typeDesc, @Nullable final Callback callback) {
        // Fills in the coin drawable for the common case; every other argument passes through
        // unchanged.
        show4(activity, reg, blockId, rewardAmount, typeDesc, R.drawable.ic_coin, callback);
    }

    public interface Callback {
        void get();
        void close();
    }
}
