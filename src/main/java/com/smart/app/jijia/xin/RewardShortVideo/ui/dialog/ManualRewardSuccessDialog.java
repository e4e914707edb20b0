/*
 * Shows a success dialog for a manual reward, filling in the amount, account and time from a
 * ManualRewardResult, plus the button text. A feed ad goes into the card view when the id looked
 * up from result.feedAdId is non-empty and PhoneBrandFlags.FLAG_TRUE holds. A countdown then swaps
 * the skip label for the close icon when it reaches zero; without an ad, the close icon shows at
 * once. The close icon or skip label calls close and the button calls get, each after dismissing
 * the dialog and releasing the ad helper.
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
import com.smart.app.jijia.xin.RewardShortVideo.entity.UserInfo;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.DialogAdHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.util.Date;
import java.util.Locale;

public class ManualRewardSuccessDialog {

    public static void show(@NonNull Activity activity, String scene, @NonNull UserInfo.ManualRewardResult result, String buttonText, @Nullable Callback callback) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_manual_reward_success, null);

        final TextView tx_amount = view.findViewById(R.id.tx_amount);
        final TextView tx_account = view.findViewById(R.id.tx_account);
        final TextView tx_time = view.findViewById(R.id.tx_time);
        final TextView tv_get = view.findViewById(R.id.tv_get);

        // The amount is passed through JsonUtils.fenToYuan and printed with two decimals in the
        // default locale. A converted value of 1.5 shows as "1.50", and some locales use a comma
        // as the decimal separator.
        tx_amount.setText(String.format(Locale.getDefault(), "%.2f", JsonUtils.fenToYuan(result.amount)));
        tx_account.setText(result.account);
        // new Date takes result.time as epoch milliseconds, and the shared formatter returned by
        // DateFormatHolder.activity.get() turns it into text.
        tx_time.setText(DateFormatHolder.activity.get().format(new Date(result.time)));
        tv_get.setText(buttonText);

        final CardView cardView = view.findViewById(R.id.card_view);
        final ImageView iv_close = view.findViewById(R.id.iv_close);
        final TextView tx_skip = view.findViewById(R.id.tx_skip);

        // The ad id is looked up after the text fields are filled; an empty id means no ad and no
        // countdown.
        String adPosId = DataManager.getFeedAdId(result.feedAdId);

        final DialogAdHelper dialogAdHelper = new DialogAdHelper(cardView);
        boolean showMock = PhoneBrandFlags.FLAG_TRUE;
        if (showMock && !TextUtils.isEmpty(adPosId)) {
            dialogAdHelper.loadFeedAd(activity, scene, adPosId, activity.getResources().getInteger(R.integer.dialog_ad_width));

            DialogAdHelper.countDown(3, new FnRunnable<Integer>() {
                @Override
                public void call(Integer result) {
                    // Here result is the countdown value and shadows the outer ManualRewardResult
                    // parameter.
                    tx_skip.setText(result + "s 跳过");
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
        // Both cancel settings are switched off, leaving dismissal to the listener below.
        builder.setCanceledOnTouchOutside(false);

        final CustomViewDialog dialog = builder.create();
        dialog.show();

        // Views are matched by identity. The close icon and skip label share the close branch, and
        // each branch dismisses and releases before calling back.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == iv_close || v == tx_skip) {
                    dialog.dismiss();
                    dialogAdHelper.release();
                    if (callback != null) {
                        callback.close();
                    }
                } else if (v == tv_get) {
                    dialog.dismiss();
                    dialogAdHelper.release();
                    if (callback != null) {
                        callback.get();
                    }
                }
            }
        };
        tx_skip.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        tv_get.setOnClickListener(onClickListener);
    }

    /**
     * close reports the close icon or skip label; get reports the main button.
     */
    public interface Callback {
        void close();

        void get();
    }
}
