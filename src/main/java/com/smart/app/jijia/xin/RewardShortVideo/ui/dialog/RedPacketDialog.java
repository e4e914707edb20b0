/*
 * Shows a red-packet dialog with a close icon and a get image. After dismissing, it reports which
 * one was tapped through an optional Callback. No ad is loaded, and setCancelable(false) is the
 * only cancel setting applied to the builder.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;

public class RedPacketDialog {

    public static void show(@NonNull Context context, @Nullable Callback callback) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_red_packet, null);

        final View iv_close = view.findViewById(R.id.iv_close);

        final View iv_get = view.findViewById(R.id.iv_get);

        View layout_bottom = view.findViewById(R.id.layout_packet_bottom);
        // StatusBarHelper gives the bottom area a rounded background in the given color, using the
        // argument 2.
        StatusBarHelper.setRoundBackground(layout_bottom, 0xFFF9FC99, 2);

        final CustomViewDialog.Builder builder = new CustomViewDialog.Builder(context);
        builder.setContentView(view);
        builder.setCancelable(false);

        final CustomViewDialog dialog = builder.create();
        dialog.show();

        // With a null callback, both taps still close the dialog.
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

    public interface Callback {
        void close();

        void get();
    }
}
