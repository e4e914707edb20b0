/*
 * Shows a message dialog with a text, an optional gravity for that text and one action button. The
 * close icon only dismisses, while the button dismisses and then calls the required callback.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;

public class SimpleDialog {
    public static void show(@NonNull Context context, String title, Integer titleGravity, String buttonText, @NonNull Callback callback) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_simple_dial, null);

        final View iv_close = view.findViewById(R.id.iv_close);
        final TextView tx_enter = view.findViewById(R.id.tx_enter);

        final TextView tx_title = view.findViewById(R.id.tx_content);

        // A null titleGravity keeps whatever gravity the layout sets.
        if (titleGravity != null) {
            tx_title.setGravity(titleGravity);
        }
        tx_title.setText(title);

        tx_enter.setText(buttonText);

        final CustomViewDialog.Builder builder = new CustomViewDialog.Builder(context);
        builder.setContentView(view);
        builder.setCancelable(false);
        // Cancelable is off, so the builder ignores canceled-on-touch-outside here.
        builder.setCanceledOnTouchOutside(true);

        final CustomViewDialog dialog = builder.create();

        dialog.show();

        // Closing never notifies the caller; only the button reaches callback.get.
        iv_close.setOnClickListener(v -> {
            dialog.dismiss();
        });

        tx_enter.setOnClickListener(v -> {
            dialog.dismiss();
            // callback is called without a null check, in line with its @NonNull marking.
            callback.get();
        });
    }

    public interface Callback {
        void get();
    }
}
