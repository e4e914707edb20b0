/*
 * Shows a free-text tip as the title, with a button labeled typeDesc and an optional feed ad, in a
 * dialog that back press and outside taps cannot close. With an ad slot, the close icon appears
 * only after a countdown; until then the button is the only exit, because the countdown label is
 * not clickable. The close icon reports close() and the button reports get(), each after the
 * dialog is dismissed and the ad released.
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

public class CouponTipsDialog {

    /**
     * tips becomes the title text as given; reg and blockId are passed to the ad helper.
     */
    public static void show7(@NonNull final Activity activity, String reg, final String blockId, String tips, String typeDesc, @Nullable final Callback callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.dialog_coupon_tips, null);
        TextView okButton = contentView.findViewById(R.id.ok_tv);
        TextView titleTextView = contentView.findViewById(R.id.title_tv);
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
                    // At 0 the label is hidden and the close icon takes its place.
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

        // Unlike the amount dialogs, no "+" prefix is added; the tip text is shown as passed.
        titleTextView.setText(tips);
        okButton.setText(typeDesc);

        CustomViewDialog.Builder b = new CustomViewDialog.Builder(activity);
        b.setContentView(contentView);
        b.setCancelable(false);
        b.setCanceledOnTouchOutside(false);
        final CustomViewDialog dialog = b.create();
        dialog.show();

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the ad released before the callback runs.
                dialog.dismiss();
                adHelper.release();
                if (callback != null) {
                    callback.close();
                }
            }
        });

        // The button reports get(), so callers can tell accepting from closing.
        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            adHelper.release();
            if (callback != null) {
                callback.get();
            }
        });
    }

    public interface Callback {
        void get();
        void close();
    }
}
