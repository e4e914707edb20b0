/*
 * Builds the consent messages and shows the bottom privacy dialog that routes the user's choice to
 * a PrivacyCallback. Callers first get a message from buildAgreementText or buildCloseText, in
 * which the two document titles are colored clickable spans from UserAuthManager. They then pass
 * it to showPrivacyDialog, which binds it to a MessageDialogBinding layout. Each button, and the
 * optional icon, dismisses the dialog before calling the matching callback method, so the dialog
 * is already closing when the callback runs.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.smart.app.jijia.xin.RewardShortVideo.UserAuthManager;
import com.smart.app.jijia.xin.RewardShortVideo.databinding.MessageDialogBinding;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;

public class PrivacyDialogs {
    /**
     * Adds onExtra, which does nothing by default and is reached only through the icon that
     * showPrivacyDialog shows when extra is true. Subclasses still inherit onReject, which throws.
     */
    public static class PrivacyCallback extends BaseDialogCallback {
        public void onExtra() {

        }
    }

    /**
     * The span offsets are fixed character indexes into the literal, so any change to the wording
     * means recounting them. For example, the bracketed privacy title starts at index 5 and its
     * closing bracket is index 10, so the exclusive end is 11. Index 11 is the joining character,
     * and the agreement title fills 12 through 17, giving an end of 18.
     */
    public static SpannableStringBuilder buildAgreementText(Activity activity) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("建议您同意《隐私政策》和《用户协议》" +
                "使用我们为您提供的完整产品功能和服务，您也可以试用简单体验模式。");
        // The link span and the color span share the same range, so the clickable text and the
        // highlighted text always match. Shifting one without the other would leave colored text
        // that cannot be tapped, or the reverse.
        spannableStringBuilder.setSpan(UserAuthManager.createPrivacyLinkSpan(activity), 5, 11,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(UserAuthManager.createAgreementLinkSpan(activity), 12, 18,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Same layout as buildAgreementText, but here the titles sit after a 39-character lead-in. The
     * privacy title covers 39 to 45 exclusive, the joining character is 45, and the agreement
     * title covers 46 to 52.
     */
    public static SpannableStringBuilder buildCloseText(Activity activity) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("关闭简单体验模式，体验我们为您提供的完整产品功能和服务，要关闭吗？关闭前请阅读《隐私政策》与《用户协议》，同意后可立即体验完整功能");
        spannableStringBuilder.setSpan(UserAuthManager.createPrivacyLinkSpan(activity), 39, 45,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 39, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(UserAuthManager.createAgreementLinkSpan(activity), 46, 52,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 46, 52, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * The callback is used without a null check and must override onReject(), because the base
     * version throws. actionButton carries confirmButton and triggers onConfirm(), while actionText
     * carries rejectButton and triggers onReject().
     */
    public static void showPrivacyDialog(Activity activity, String rejectButton, String confirmButton, CharSequence message,
        boolean extra, PrivacyCallback callback) {
        MessageDialogBinding messageDialogBinding = MessageDialogBinding.inflate(activity.getLayoutInflater());
        messageDialogBinding.actionButton.setText(confirmButton);
        messageDialogBinding.actionText.setText(rejectButton);
        messageDialogBinding.messageText.setText(message);
        // The clickable spans in message only respond to taps once LinkMovementMethod is installed
        // on the TextView.
        messageDialogBinding.messageText.setMovementMethod(LinkMovementMethod.getInstance());

        CustomViewDialog.Builder builder = new CustomViewDialog.Builder(activity);
        builder.setContentView(messageDialogBinding.getRoot());
        // Back is turned off, so the two buttons, and the icon when extra is set, are the intended
        // ways to leave. This is why the reject path must reach an overriding onReject.
        builder.setCancelable(false);
        builder.setWidth(-1);// 横面占满屏幕
        builder.setGravity(Gravity.BOTTOM);// 底部显示
        CustomViewDialog dialog = builder.create();
        messageDialogBinding.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onReject();
            }
        });

        messageDialogBinding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });

        // When extra is false, the icon keeps whatever visibility the layout gives it and gets no
        // listener, so onExtra is never called.
        if (extra) {
            messageDialogBinding.iconView.setVisibility(View.VISIBLE);
            messageDialogBinding.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onExtra();
                }
            });
        }

        dialog.show();
    }
}
