/*
 * Builds a dialog pinned to the bottom of the screen at full width, with an optional title, a
 * message or a custom content view, and up to two weighted buttons. The builder setters only
 * record values. create inflates the layout, hides each part whose value is missing, wires the
 * button clicks to the stored listeners, and can apply a text scale that replaces the system font
 * scale. The returned dialog is not shown; the caller must show it.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.system.infostream.R;

/**
 * 自定义弹窗 (有确定、取消按钮)
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static class Builder {
        private Context context;
        private String title;
        private CharSequence message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private float positiveWeight = 1.0f;
        private float negativeWeight = 1.0f;
        private DialogInterface.OnKeyListener keyListener;
        private View customView;
        private boolean cancelable;

        /**
         * The value −1 means "not set"; any other value rescales the button and message text in
         * create.
         */
        private float textSizeScale = -1.0f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public Builder setTextSizeScale(float textSizeScale) {
            this.textSizeScale = textSizeScale;
            return this;
        }

        public Builder setMessage(CharSequence s) {
            this.message = s;
            return this;
        }

        /**
         * The weight becomes the button's LinearLayout weight at zero width. Buttons with weights
         * 1 and 2 therefore split the row one third to two thirds.
         */
        public Builder setNegativeButton(String text, float weight, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            this.negativeWeight = weight;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, 1.0f, listener);
        }

        public Builder setPositiveButton(String text, float weight, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            this.positiveWeight = weight;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, 1.0f, listener);
        }

        public CustomDialog create() {
            // Read once so that each text size below can be divided by it.
            final float fontScale = context.getResources().getConfiguration().fontScale;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.custom_dialog, null);

            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView textView = layout
                    .findViewById(R.id.title);
            // A null or empty title hides the title view instead of leaving a blank line.
            if (TextUtils.isEmpty(title)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(title);
            }
            // set the positive button
            TextView positiveButton = layout
                    .findViewById(R.id.positiveButton);
            // A null text hides the button, but an empty string still shows it.
            if (positiveText != null) {
                positiveButton.setText(positiveText);
                positiveButton.setLayoutParams(new LinearLayout.LayoutParams(0, -1,positiveWeight));
                // A click only forwards the dialog and BUTTON_POSITIVE to the listener; nothing
                // here dismisses the dialog, so the listener must do that if needed. With a null
                // listener the button is visible but does nothing.
                if (positiveListener != null) {
                    positiveButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
                if (textSizeScale != -1.0f) {
                    // getTextSize is in pixels and already includes the user font scale. Dividing
                    // by fontScale removes it, then textSizeScale applies the caller's own scale.
                    // Example: 46 px at fontScale 1.15 with scale 1.0 gives 40 px.
                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, positiveButton.getTextSize() / fontScale * textSizeScale);
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            // set the negative button
            TextView negativeButton = (TextView) layout
                    .findViewById(R.id.negativeButton);
            if (negativeText != null) {
                negativeButton.setText(negativeText);
                // Height −1 is MATCH_PARENT. The 10dp right margin is applied only to the negative
                // button.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,-1,negativeWeight);
                layoutParams.rightMargin = StatusBarHelper.dp2px(context, 10);
                negativeButton.setLayoutParams(layoutParams);
                if (negativeListener != null) {
                    negativeButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
                if (textSizeScale != -1.0f) {
                    negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, negativeButton.getTextSize() / fontScale * textSizeScale);
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            LinearLayout buttonsContainer = layout.findViewById(R.id.buttons_container);
            // With no buttons the whole row is hidden. Otherwise a relayout is requested so the
            // new layout params and weights take effect.
            if(negativeText == null && positiveText == null){
                buttonsContainer.setVisibility(View.GONE);
            }else {
                buttonsContainer.requestLayout();
            }

            // set the content message
            if (message != null) {
                TextView messageView = ((TextView) layout
                        .findViewById(R.id.message));

                messageView.setText(message);
                // LinkMovementMethod makes links in a spanned message clickable, and the
                // transparent highlight keeps a tapped link from showing a coloured background.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setHighlightColor(Color.TRANSPARENT);
                if (textSizeScale != -1.0f) {
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize() / fontScale * textSizeScale);
                }
            } else if (customView != null) {
                // A message takes priority: the custom view is used only when message is null, and
                // it replaces everything in the content container at full size.
                ViewGroup contentView = layout.findViewById(R.id.content);
                contentView.removeAllViews();
                contentView
                        .addView(customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }


            dialog.setContentView(layout);
            dialog.setCancelable(this.cancelable);
            dialog.setOnKeyListener(this.keyListener);
            Window dialogWindow = dialog.getWindow();
            // Bottom gravity together with MATCH_PARENT width makes a full-width window along the
            // bottom edge whose height follows its content.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            return dialog;
        }
    }
}
