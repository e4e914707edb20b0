/*
 * Shows a loading dialog whose content is a Lottie animation and returns it so the caller can
 * dismiss it when loading ends. The animation starts before the dialog is built, and the dismiss
 * listener stops it again. The back key may close the dialog, but the builder is asked not to let
 * outside taps close it.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;

public class LottieLoadingDialog {

    public static Dialog showLottieLoading(@NonNull Context context) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_lottie_loading, null);

        LottieAnimationView lottieAnimationView = viewGroup.findViewById(R.id.lottie);
        lottieAnimationView.playAnimation();

        CustomViewDialog.Builder builder = new CustomViewDialog.Builder(context);
        builder.setContentView(viewGroup);

        builder.setCancelable(true);

        builder.setCanceledOnTouchOutside(false);

        // Whichever way the dialog goes away, by the caller's dismiss() or by back, this listener
        // cancels the animation so it does not keep playing on a view that is no longer shown.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                lottieAnimationView.cancelAnimation();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();

        return dialog;
    }
}
