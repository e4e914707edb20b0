/*
 * Shows a dialog that reports a received red-packet amount. It dismisses itself and then calls
 * close or get on the callback, which may be null.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

import java.util.Locale;

public class RedPacketGettedDialog {

    /**
     * amount_x100 is passed through JsonUtils.fenToYuan before display. A converted value of 0.5
     * prints as "0.50" in the default locale.
     */
    public static void show(@NonNull Context context, int amount_x100, @Nullable Callback callback) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_red_packet_getted, null);

        final View iv_close = view.findViewById(R.id.iv_close);
        // The get target is the R.id.tv_get view, held as a plain View because only its click is
        // used.
        final View iv_get = view.findViewById(R.id.tv_get);

        final TextView tx_amount = view.findViewById(R.id.tx_packet_amount);

        tx_amount.setText(String.format(Locale.getDefault(), "%.2f", JsonUtils.fenToYuan(amount_x100)));

        final CustomViewDialog.Builder builder = new CustomViewDialog.Builder(context);
        builder.setContentView(view);
        builder.setCancelable(false);
        // Both cancel settings are switched off, leaving dismissal to the two click handlers
        // below.
        builder.setCanceledOnTouchOutside(false);

        final CustomViewDialog dialog = builder.create();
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

    public interface Callback {
        void close();

        void get();
    }
}
