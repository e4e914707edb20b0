/*
 * Shows the daily sign-in dialog. SignInView is filled from a TaskInfo.SignIn, and the coin line
 * and subtitle depend on the signSuccess flag. When signSuccess is false, a blink view pops in
 * with an overshoot animation once the dialog is shown. When signRewardAd is set, the button
 * offers the extra coins. The button calls get and the close icon calls close, each after
 * dismissing. showDemo builds a 30-day sample SignIn and shows the dialog with a reward-ad
 * handler.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ad.RewardAdWrapper;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;
import com.smart.app.jijia.xin.RewardShortVideo.widget.SignInView;

import java.util.Arrays;

public class SignInDialog {
    /**
     * signIn must not be null, because its coins, extra coins and index are read straight away.
     */
    public static void show(@NonNull Context context, TaskInfo.SignIn signIn, final boolean signSuccess, boolean signRewardAd, @NonNull Callback callback) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_sign_in, null);

        final View iv_close = view.findViewById(R.id.iv_close);

        final TextView iv_get = view.findViewById(R.id.tv_get);
        final TextView tx_sub_title = view.findViewById(R.id.tx_title);
        final TextView tx_coins = view.findViewById(R.id.tx_coins);
        final SignInView sign_in_view = view.findViewById(R.id.sign_in_view);
        final View blinkView = view.findViewById(R.id.anim_blink);

        int totalCoins = signIn.getCurDayCoins();
        final int extraCoins = signIn.getExtraCoins();

        // With signRewardAd set, the button names the extra coins; for example, a getExtraCoins()
        // of 500 gives text ending in "500金币". Otherwise the button reads "好的".
        if (signRewardAd) {
            iv_get.setText("看视频广告再领" + extraCoins + "金币");
        } else {
            iv_get.setText("好的");
        }

        sign_in_view.fillView(signIn);

        // When signSuccess is false, both branches show getCurDayCoins() and differ only in the
        // subtitle. From index 7 upward the subtitle names the streak, so index 9 yields
        // "连续9天获得金币".
        if (!signSuccess) {
            if (signIn.index >= 7) {
                tx_coins.setText("+" + totalCoins);
                tx_sub_title.setText("连续" + signIn.index + "天获得金币");
            } else {
                tx_coins.setText("+" + totalCoins);
                tx_sub_title.setText("签到成功，金币");
            }
        } else {
            // Shows the coins for day index + 1, wrapped to 30 days. For example, index 13 gives
            // day 14 and index 30 wraps to day 1.
            int cur_day_coins = signIn.getCoinsByDay(signIn.index % 30 + 1);
            tx_coins.setText("+" + cur_day_coins);
            tx_sub_title.setText("今日已签，明天来");
        }

        final CustomViewDialog.Builder builder = new CustomViewDialog.Builder(context);
        builder.setContentView(view);
        builder.setCancelable(false);

        final CustomViewDialog dialog = builder.create();

        // The listener is attached before show() so that it runs for this showing. The animation
        // only plays when signSuccess is false.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override//添加动画
            public void onShow(DialogInterface dialog) {
                if (!signSuccess) {
                    // The blink view starts transparent and scaled to 0.6 wide by 0.5 high. After
                    // a 200 ms delay it grows to full size and opacity over 260 ms, and the
                    // overshoot interpolator with tension 4 swings it past full size before it
                    // settles.
                    blinkView.setAlpha(0F);
                    blinkView.setScaleX(0.6F);
                    blinkView.setScaleY(0.5F);
                    blinkView.animate()
                            .scaleY(1.0F)
                            .scaleX(1.0F)
                            .alpha(1.0F)
                            .setInterpolator(new OvershootInterpolator(4.0F))
                            .setDuration(260L)
                            .setStartDelay(200)
                            .start();
                }
            }
        });

        dialog.show();

        iv_close.setOnClickListener(v -> {
            dialog.dismiss();
            if (callback != null) {
                callback.close();
            }
        });

        iv_get.setOnClickListener(v -> {
            dialog.dismiss();
            if (callback != null) {
                callback.get();
            }
        });
    }

    /**
     * Builds a sample SignIn at index 13 with two extra values and 30 day entries, then shows the
     * dialog as not yet signed, with the reward-ad button.
     */
    public static void showDemo(@NonNull Context context) {
        TaskInfo.SignIn signIn = new TaskInfo.SignIn();
        signIn.index = 13;
        signIn.extra = Arrays.asList(8888, 9999);
        // Each day holds either a fixed amount or a list of two amounts
        signIn.coinsArray = Arrays.<Object>asList(
                100D, 168D, 288D, 350D, 280D, 200D, 1188D,
                Arrays.asList(80D, 200D), Arrays.asList(80D, 200D), Arrays.asList(80D, 200D),
                Arrays.asList(80D, 200D), Arrays.asList(80D, 200D), Arrays.asList(80D, 200D), 2338D,
                Arrays.asList(80D, 200D), Arrays.asList(80D, 200D), Arrays.asList(80D, 200D),
                Arrays.asList(80D, 200D), Arrays.asList(80D, 200D), Arrays.asList(80D, 200D), 3218D,
                Arrays.asList(80D, 200D), Arrays.asList(80D, 200D), Arrays.asList(80D, 200D),
                Arrays.asList(80D, 200D), Arrays.asList(80D, 200D), Arrays.asList(80D, 200D),
                Arrays.asList(80D, 200D), Arrays.asList(80D, 200D), 4228D);

        SignInDialog.show(context, signIn, false, true, new Callback() {
            @Override
            public void close() {
            }

            @Override
            public void get() {
                // get plays a reward ad and only logs the outcome under the "SignInDialog" tag;
                // close does nothing.
                RewardAdWrapper.showRewardAd2("", context, "", "J607", new RewardAdWrapper.OnRewardListener() {
                    @Override
                    public void onRewarded2() {
                        DebugLogUtil.debug("SignInDialog", "onRewardSuccess");
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        DebugLogUtil.debug("SignInDialog", "onRewardFail errorMessage:" + errorMessage);
                    }
                });
            }
        });
    }

    public interface Callback {
        void close();

        void get();
    }
}
