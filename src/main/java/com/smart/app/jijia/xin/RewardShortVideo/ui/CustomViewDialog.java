/*
 * Builds a dialog whose whole content is a view supplied by the caller, with the window width,
 * gravity and cancel behaviour chosen through the builder. create applies the stored values to a
 * new dialog and its window attributes, and returns it without showing it.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.smart.system.infostream.R;

/**
 * 自定义弹窗
 */
public class CustomViewDialog extends Dialog {
    public CustomViewDialog(@NonNull Context context) {
        super(context);
    }

    public CustomViewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private View view;
        private DialogInterface.OnKeyListener keyListener;
        private DialogInterface.OnDismissListener dismissListener;
        /**
         * Defaults to false, so a dialog built without setCancelable is not cancelled by the back
         * key.
         */
        private boolean cancelable;
        private boolean canceledOnTouchOutside = true;
        /**
         * Window width used when size is null; WRAP_CONTENT lets the content decide.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * NO_GRAVITY is the marker for "keep the window gravity from the style".
         */
        private int gravity = Gravity.NO_GRAVITY;

        @Nullable
        private Size size;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setContentView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public CustomViewDialog create() {
            final CustomViewDialog dialog = new CustomViewDialog(context, R.style.Dialog);

            dialog.setContentView(view);
            dialog.setCancelable(this.cancelable);
            dialog.setOnKeyListener(this.keyListener);
            // On Dialog, enabling cancel-on-touch-outside also makes the dialog cancelable, so it
            // is only enabled for a cancelable dialog.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            dialog.setOnDismissListener(dismissListener);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // A non-null size sets both window dimensions and overrides width. Without it the
            // height is always WRAP_CONTENT.
            lp.width = size != null ? size.getWidth() : width;
            // Gravity is written only when the caller picked one, so otherwise the theme's
            // placement is kept.
            if (gravity != Gravity.NO_GRAVITY) {
                lp.gravity = gravity;
            }
            lp.height = size != null ? size.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            return dialog;
        }
    }
}
