/*
 * Shows a reward amount with two decimals above an optional feed ad, in a dialog that back press
 * and outside taps cannot close. With an ad slot, the close icon appears only after a countdown;
 * without one it shows at once. The countdown label, close icon and ok_tv all run the same
 * listener, which dismisses the dialog, releases the ad and calls close(). No control reports a
 * different choice.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.PhoneBrandFlags;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.DialogAdHelper;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.util.Locale;

public class AutoRewardWxDialog {

    /**
     * reg and blockId are passed to the ad helper; typeDesc plays no part in what this method
     * shows.
     */
    public static void show(@NonNull final Activity activity, String reg, final String blockId, int rewardAmount, String typeDesc, @Nullable final Callback callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.dialog_auto_reward_wx, null);
        View okButton = contentView.findViewById(R.id.ok_tv);
        TextView amountTextView = contentView.findViewById(R.id.reward_amount_tv);
        CardView adContainer = contentView.findViewById(R.id.ad_container_cv);
        ImageView closeImageView = contentView.findViewById(R.id.close_iv);
        TextView countDownTextView = contentView.findViewById(R.id.count_down_tv);

        // The value from fenToYuan is printed with two decimals in the device locale, so 1.5 shows
        // as "1.50", and a locale may use a comma as the separator.
        amountTextView.setText(String.format(Locale.getDefault(), "%.2f", JsonUtils.fenToYuan(rewardAmount)));

        final DialogAdHelper adHelper = new DialogAdHelper(adContainer);
        // The ad and countdown need both the brand flag and a non-empty slot id.
        if (PhoneBrandFlags.FLAG_TRUE && !TextUtils.isEmpty(blockId)) {
            adHelper.loadFeedAd(activity, reg, blockId, activity.getResources().getInteger(R.integer.ad_min_div_width));
            DialogAdHelper.countDown(3, new FnRunnable<Integer>() {
                @Override
                public void onResult(Integer countDown) {
                    // The label keeps its click listener, so the user can skip while the count is
                    // still running.
                    countDownTextView.setText(countDown + "s 跳过");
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

        CustomViewDialog.Builder b = new CustomViewDialog.Builder(activity);
        b.setContentView(contentView);
        b.setCancelable(false);
        b.setCanceledOnTouchOutside(false);
        final CustomViewDialog dialog = b.create();
        dialog.show();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                // Dismissing before release keeps the order the same as in the other dialogs; the
                // callback runs last, after the dialog is gone.
                dialog.dismiss();
                adHelper.release();

                if (callback != null) {
                    callback.close();
                }
            }
        };
        countDownTextView.setOnClickListener(listener);
        closeImageView.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
    }

    public interface Callback {
        void close();
    }
}
