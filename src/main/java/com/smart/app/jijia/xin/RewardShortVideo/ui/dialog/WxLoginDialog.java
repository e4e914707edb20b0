/*
 * Shows a login prompt whose login button gets a rounded green background. Both the close icon and
 * the login button dismiss the dialog first, then call the optional Callback: close() for the icon
 * and get() for the button. A null callback simply means the dialog closes with no further action.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;
import com.smart.app.jijia.xin.RewardShortVideo.utils.BackgroundUtils;

public class WxLoginDialog {
    public interface Callback {
        void get();

        void close();
    }

    public static void showWxLogin(@NonNull Context context, @Nullable Callback callback) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_wx_login, null);

        View ivClose = viewGroup.findViewById(R.id.close);
        View btnAction = viewGroup.findViewById(R.id.btn_login);

        BackgroundUtils.setRoundBackground(btnAction, Color.parseColor("#FF12BF14"), 200);

        CustomViewDialog.Builder builder = new CustomViewDialog.Builder(context);
        builder.setContentView(viewGroup);

        // The back key will not close the dialog. Outside taps are left to the builder's default,
        // as this code never sets them.
        builder.setCancelable(false);

        CustomViewDialog dialog = builder.create();
        dialog.show();

        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
            if (callback != null) {
                callback.close();
            }
        });

        // Dismissing before get() means the dialog is already closing when the callback starts any
        // login flow.
        btnAction.setOnClickListener(v -> {
            dialog.dismiss();
            if (callback != null) {
                callback.get();
            }
        });

    }
}
