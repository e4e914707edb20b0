/*
 * Shows a dialog that offers login in exchange for a reward, with an optional feed ad below it.
 * Back press and outside taps cannot dismiss it. When an ad slot is given, the close icon is held
 * back behind a countdown label; otherwise it shows at once. Every exit dismisses the dialog,
 * releases the ad helper and then reports to the optional Callback: close() for the close icon or
 * countdown label, onClick(-1) for ok_tv and onClick(-2) for the underlined decline text.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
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
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;

public class AutoRewardVisitorDialog {

    /**
     * reg and blockId are passed to DialogAdHelper.loadFeedAd; a null or empty blockId skips both
     * the ad and the countdown.
     */
    public static void show(@NonNull final Activity activity, String reg, final String blockId, @Nullable final Callback callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.dialog_auto_reward, null);
        View negativeButton = contentView.findViewById(R.id.ok_tv);
        View contentLayout = contentView.findViewById(R.id.content_ly);
        TextView positiveButton = contentView.findViewById(R.id.positive_tv);
        CardView adContainer = contentView.findViewById(R.id.ad_container_cv);
        ImageView closeImageView = contentView.findViewById(R.id.close_iv);
        TextView countDownTextView = contentView.findViewById(R.id.count_down_tv);

        StatusBarHelper.setRoundBackground(negativeButton, 0xFF12BF14, 200);
        StatusBarHelper.setRoundBackground(contentLayout, 0xFFF9FC99, 2);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("暂不登录，放弃奖励");
        // The span end of 9 equals the length of the nine-character text, so the whole label is
        // underlined.
        stringBuilder.setSpan(new UnderlineSpan(), 0, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        positiveButton.setText(stringBuilder);

        final DialogAdHelper adHelper = new DialogAdHelper(adContainer);
        // The ad and countdown run only when the brand flag is set and a slot id is given.
        if (PhoneBrandFlags.FLAG_TRUE && !TextUtils.isEmpty(blockId)) {
            adHelper.loadFeedAd(activity, reg, blockId, activity.getResources().getInteger(R.integer.ad_min_div_width));
            DialogAdHelper.countDown(3, new FnRunnable<Integer>() {
                @Override
                public void onResult(Integer countDown) {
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
        // With cancel and outside touch off, the listener below is the only way to leave the
        // dialog.
        b.setCancelable(false);
        b.setCanceledOnTouchOutside(false);
        final CustomViewDialog dialog = b.create();
        dialog.show();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                // The countdown label shares this branch, so tapping it closes the dialog even
                // before the count reaches 0.
                if (closeImageView == widget || widget == countDownTextView) {
                    // The dialog is dismissed and the ad released before the callback runs, in
                    // every branch, so the ad is freed whichever control is used.
                    dialog.dismiss();
                    adHelper.release();

                    if (callback != null) {
                        callback.close();
                    }
                } else if (negativeButton == widget) {
                    dialog.dismiss();
                    adHelper.release();

                    if (callback != null) {
                        callback.onClick(-1);
                    }
                } else if (positiveButton == widget) {
                    dialog.dismiss();
                    adHelper.release();

                    if (callback != null) {
                        callback.onClick(-2);
                    }
                }
            }
        };
        // One listener serves all four views and tells them apart by identity.
        countDownTextView.setOnClickListener(listener);
        closeImageView.setOnClickListener(listener);
        negativeButton.setOnClickListener(listener);
        positiveButton.setOnClickListener(listener);
    }

    public interface Callback {
        // dialogOption：-1：点击确定按钮；-2：点击“暂不登录，放弃奖励”
        void onClick(int dialogOption);
        void close();
    }
}
