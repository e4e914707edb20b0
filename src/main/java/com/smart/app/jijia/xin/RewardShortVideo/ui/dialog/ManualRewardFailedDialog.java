/*
 * Shows a dialog after a failed manual reward, with an optional feed ad in its card view. The ad
 * position id comes from result.feedAdId through DataManager.getFeedAdId. The ad and a countdown
 * run only when that id is non-empty and PhoneBrandFlags.FLAG_TRUE holds. When the countdown
 * reports zero, or when there is no ad, the close icon replaces the skip label. Every exit
 * dismisses the dialog and releases the ad helper before the callback runs.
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

/**
 * Dialog shown after a failed manual reward. tv_get calls onRetryClick, and close or skip calls
 * close.
 */
public class ManualRewardFailedDialog {

    /**
     * Only result.feedAdId is read from result; nothing else from it appears in this dialog. The
     * callback may be null, and then taps close the dialog without telling anyone.
     */
    public static void show(@NonNull Activity activity, String scene, @NonNull UserInfo.ManualRewardResult result, @Nullable Callback callback) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_manual_reward_failed, null);

        final TextView tv_get = view.findViewById(R.id.tv_get);
        final CardView cardView = view.findViewById(R.id.card_view);
        final ImageView iv_close = view.findViewById(R.id.iv_close);
        final TextView tx_skip = view.findViewById(R.id.tx_skip);

        final DialogAdHelper dialogAdHelper = new DialogAdHelper(cardView);
        boolean showMock = PhoneBrandFlags.FLAG_TRUE;
        // The ad id is derived from the result rather than passed in. Whether an ad appears
        // therefore depends on result.feedAdId and on the lookup in DataManager.
        String adPosId = DataManager.getFeedAdId(result.feedAdId);
        if (showMock && !TextUtils.isEmpty(adPosId)) {
            dialogAdHelper.loadFeedAd(activity, scene, adPosId, activity.getResources().getInteger(R.integer.dialog_ad_width));

            // The value 3 is handed to countDown, and this callback receives the values it
            // reports.
            DialogAdHelper.countDown(3, new FnRunnable<Integer>() {
                @Override
                public void call(Integer result) {
                    // Inside this callback, result is the countdown value and shadows the outer
                    // ManualRewardResult parameter of the same name.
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
        // Both cancel settings are off, so the listener below is what closes the dialog and
        // releases the helper.
        builder.setCanceledOnTouchOutside(false);

        final CustomViewDialog dialog = builder.create();
        dialog.show();

        // Views are matched by identity. Each branch dismisses, then releases the helper, then
        // calls back if callback is not null.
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
                        callback.onRetryClick();
                    }
                }
            }
        };
        tx_skip.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        tv_get.setOnClickListener(onClickListener);
    }

    public interface Callback {
        void onRetryClick();

        void close();
    }
}
