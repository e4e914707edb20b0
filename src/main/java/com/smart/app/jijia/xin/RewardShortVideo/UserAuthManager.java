/*
 * Runs the privacy-consent flow. checkAuth returns at once when consent or pure mode was stored
 * earlier, and otherwise shows a dialog whose text holds clickable privacy-policy and
 * user-agreement links. Agreeing stores consent and calls onAuthorized(true). Declining opens a
 * second dialog whose callbacks either grant consent, store pure mode, or report failure. The
 * boolean given to the listener is true for a choice made in this dialog and false for one read
 * from preferences.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.activity.BrowserActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.PrivacyDialogs;

public class UserAuthManager {

    /**
     * Opens the privacy page in BrowserActivity and logs the click with scene "auth".
     * updateDrawState keeps the link colour but removes the underline.
     */
    public static ClickableSpan createPrivacyLinkSpan(final Activity activity) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openBrowser(activity, "https://games.app.example/static/privacy/privacy.html?pkg=com.smart.app.jijia.xin.RewardShortVideo");
                EventTracker.onEvent(activity, "click_privacy_policy", DataMap.get().append("scene", "auth"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 去掉下划线
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Same as the privacy span, but opens the user agreement and logs a separate event name.
     */
    public static ClickableSpan createAgreementLinkSpan(final Activity activity) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openBrowser(activity, "http://games.app.example/static/privacy/videoprotocol.html");
                EventTracker.onEvent(activity, "click_user_agreement", DataMap.get().append("scene", "auth"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 去掉下划线
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
    }

    private static void notifyAuthFailed(OnAuthListener listener, String errorMessage) {
        if (listener != null) {
            listener.onFail(errorMessage);
        }
    }

    /**
     * The consent flag is stored even when the listener is null, so the next checkAuth skips the
     * dialog.
     */
    private static void notifyAuthGranted(OnAuthListener listener) {
        if (listener != null) {
            listener.onAuthorized(true);
        }

        PreferenceUtils.putBoolean2("user_auth", true);
    }

    private static void showAuthDialog(final Activity activity, final OnAuthListener listener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("欢迎使用早看早知道");
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_authority, null);
        TextView agreementTv = (TextView) view.findViewById(R.id.agreement_tv);
        TextView appLabelTv = (TextView) view.findViewById(R.id.app_label_tv);

        SpannableStringBuilder spListTouch = new SpannableStringBuilder();
        spListTouch.append(activity.getString(R.string.agreement_info_1));
        ClickableSpan privacyLinkSpan = createPrivacyLinkSpan(activity);
        // The offsets are hard-coded positions in R.string.agreement_info_1, with the end
        // exclusive: 38 to 44 covers 6 characters. If the string's text changes, the offsets must
        // change with it, and a string shorter than an end offset makes setSpan throw
        // IndexOutOfBoundsException.
        spListTouch.setSpan(privacyLinkSpan, 38, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spListTouch.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 38, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan agreementLinkSpan = createAgreementLinkSpan(activity);
        // 45 to 51 is the next 6 characters, leaving character 44 between the two links unstyled.
        spListTouch.setSpan(agreementLinkSpan, 45, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spListTouch.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 45, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTv.setText(spListTouch);

        SpannableStringBuilder spListLabel = new SpannableStringBuilder();
        spListLabel.append(activity.getString(R.string.agreement_info_2));
        // Makes characters 54 to 57 of R.string.agreement_info_2 black and bold; the same offset
        // rule applies.
        spListLabel.setSpan(new ForegroundColorSpan(Color.BLACK), 54, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spListLabel.setSpan(new StyleSpan(Typeface.BOLD), 54, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        appLabelTv.setText(spListLabel);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setCustomView(view);
        builder.setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both accept paths write this same value before granting consent.
                PreferenceUtils.putLong2("new_user_version_code", 10607001L);
                EventTracker.onEvent(activity, "privacy_policy_dial", DataMap.get().append("ret", "yes"));
                notifyAuthGranted(listener);
            }
        });
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventTracker.onEvent(activity, "privacy_policy_dial", DataMap.get().append("ret", "no"));
                showPureModeDialog(activity, listener);
            }
        });
        // Not cancelable, so back or an outside touch cannot close the dialog without a choice.
        builder.setCancelable(false);
        builder.create().show();

    }

    /**
     * The listener must be non-null because onConfirm calls it directly, without the null check
     * the notify helpers use.
     */
    private static void showPureModeDialog(Activity activity, @NonNull OnAuthListener listener) {
        PrivacyDialogs.showPrivacyDialog(activity, "同意并继续", "试用简单体验模式", PrivacyDialogs.buildAgreementText(activity), true,
                new PrivacyDialogs.PrivacyCallback() {
                    @Override
                    public void onReject() {
                        PreferenceUtils.putLong2("new_user_version_code", 10607001L);
                        EventTracker.onEvent(activity, "privacy_policy_dial", DataMap.get().append("ret", "yes"));
                        notifyAuthGranted(listener);
                    }

                    @Override
                    public void onConfirm() {
                        listener.onPureMode(true);
                        // Stored after notifying; the next checkAuth then calls onPureMode(false)
                        // without showing a dialog.
                        PreferenceUtils.putBoolean2("user_auth_run_pure", true);
                    }

                    @Override
                    public void onExtra() {
                        // Reports failure with an empty message and stores nothing, so the next
                        // checkAuth shows the consent dialog again.
                        notifyAuthFailed(listener, "");
                    }
                });
    }

    private static void openBrowser(Activity activity, String url) {
        BrowserActivity.start(activity, url);
    }

    /**
     * Consent is checked before pure mode, so when both flags are stored, onAuthorized wins.
     */
    public static void checkAuth(Activity activity, @NonNull OnAuthListener listener) {
        if (PreferenceUtils.getBoolean2("user_auth", false)) {
            listener.onAuthorized(false);
            return;
        }

        if (PreferenceUtils.getBoolean2("user_auth_run_pure", false)) {
            listener.onPureMode(false);
            return;
        }
        showAuthDialog(activity, listener);
    }

    public interface OnAuthListener {
        void onAuthorized(boolean fromUserInter);

        void onPureMode(boolean fromUserInter);

        void onFail(String errorMessage);
    }

}
