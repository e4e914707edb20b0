/*
 * Builds and shows a coin-reward dialog from R.layout.dialog_daily_coins, filling in the coin
 * count, the titles and the button text. A feed ad is loaded into the card view when adPosId is
 * non-empty and PhoneBrandFlags.FLAG_TRUE holds, and a countdown keeps the close icon hidden until
 * it reports zero. Without an ad, the close icon shows at once. One shared click listener sends
 * the close icon or skip label, the get button and the bottom bar to the matching Callback method,
 * and every path first dismisses the dialog and releases the ad helper.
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
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;

public class DailyCoinsDialog {

    /**
     * Inflates, fills and shows the dialog in one call and then returns. The caller learns the
     * outcome later through callback, which may be null; in that case taps only close the dialog.
     */
    public static void show(@NonNull Activity activity, String scene, String adPosId, @NonNull String title, @NonNull String sub_title, int coins, String buttonText, @Nullable Callback callback) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_daily_coins, null);

        final TextView tx_coins = view.findViewById(R.id.tx_coins);
        final TextView tx_title = view.findViewById(R.id.tx_title);
        final TextView tx_sub_title = view.findViewById(R.id.tx_sub_title);
        final CardView cardView = view.findViewById(R.id.card_view);
        final ImageView iv_close = view.findViewById(R.id.iv_close);
        final TextView tx_skip = view.findViewById(R.id.tx_skip);
        final TextView tv_get = view.findViewById(R.id.tv_get);
        final View layout_bottom = view.findViewById(R.id.layout_bottom);
        // When hidden, the bottom bar is GONE and can't be tapped, so onSecondaryClick is never
        // called in that case.
        if (DataManager.getInstance().shouldHideBottom()) {
            layout_bottom.setVisibility(View.GONE);
        } else {
            layout_bottom.setVisibility(View.VISIBLE);
            StatusBarHelper.setRoundBackground(layout_bottom, 0xFF12BF14, 200);
        }

        // Prefixes the amount with a plus sign, so a coins value of 50 shows as "+50".
        tx_coins.setText("+" + String.valueOf(coins));
        tx_title.setText(title);
        tx_sub_title.setText(sub_title);
        tv_get.setText(buttonText);

        // The helper wraps cardView and is created even when no ad loads, so each click path can
        // call release unconditionally.
        final DialogAdHelper dialogAdHelper = new DialogAdHelper(cardView);
        boolean showMock = PhoneBrandFlags.FLAG_TRUE;
        if (showMock && !TextUtils.isEmpty(adPosId)) {
            dialogAdHelper.loadFeedAd(activity, scene, adPosId, activity.getResources().getInteger(R.integer.dialog_ad_width));

            // countDown is given 3 and reports values to this callback, which writes each value
            // into the skip label. When it reports 0, the label is removed and the close icon
            // takes its place.
            DialogAdHelper.countDown(3, new FnRunnable<Integer>() {
                @Override
                public void call(Integer result) {
                    tx_skip.setText(result + "s 跳过");
                    if (result == 0) {
                        tx_skip.setVisibility(View.GONE);
                        iv_close.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Shows the ad position id in a long toast only when DebugLogUtil.isDebug() returns
            // true.
            if (DebugLogUtil.isDebug()) {
                Toast.makeText(activity, "广告位:" + adPosId, Toast.LENGTH_LONG).show();
            }
        } else {
            // With no ad there is nothing to wait for, so the skip label is hidden and the close
            // icon shows immediately.
            tx_skip.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
        }

        final CustomViewDialog.Builder builder = new CustomViewDialog.Builder(activity);
        builder.setContentView(view);
        // Both cancel settings are switched off, which leaves dismissal to the click handlers
        // below; each of them also calls release.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);

        final CustomViewDialog dialog = builder.create();
        dialog.show();

        // Views are matched by identity. For any of the four views, the order is dismiss, then
        // release the helper, then call the callback if it is not null.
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
                } else if (v == layout_bottom) {
                    dialog.dismiss();
                    dialogAdHelper.release();
                    if (callback != null) {
                        callback.onSecondaryClick();
                    }
                }
            }
        };
        tx_skip.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        tv_get.setOnClickListener(onClickListener);
        layout_bottom.setOnClickListener(onClickListener);
    }

    /**
     * Each dialog reports exactly one of these methods: close for the close icon or skip label,
     * get for the main button, and onSecondaryClick for the bottom bar.
     */
    public interface Callback {
        void onSecondaryClick();
        void close();

        void get();
    }
}
