/*
 * Prompts the user to turn on notifications and limits how often the prompt appears.
 * checkAndShowDialog decides from the system setting, the app's alive days and a saved record of
 * earlier prompts. showDialog builds the dialog, and each button records the answer through
 * recordDialogShown. The record is loaded from preferences once and kept in a static field, so
 * reads and writes share one object.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.sdk.R;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.AliveDays;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.app.jijia.xin.RewardShortVideo.widget.RoundedPaintDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettings {

    /**
     * Receives the updated answer count, and only after the user chooses to open settings.
     */
    public interface Callback {
        void onResult(int resultCode);
    }

    /**
     * Prompt history: times counts prompts answered with either button, lastTimeMills is when the
     * last answer came, and clickGoToSettings records whether the user went to settings.
     */
    private static class DialogTimes {
        int times = 0;
        long lastTimeMills = 0;
        boolean clickGoToSettings;

        @Override
        public String toString() {
            return "DialogTimes{" +
                    "clickGoToSettings=" + clickGoToSettings +
                    ", times=" + times +
                    ", lastTimeMills=" + lastTimeMills +
                    '}';
        }
    }

    public static boolean isNotificationEnabled() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(MyApplication.getInstance());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    private static DialogTimes dialogTimes;

    /**
     * Returns true when a dialog was shown. Nothing shows if notifications are on or the user
     * already went to settings. The first prompt needs at least 4 alive days, the second more than
     * 3 days since the last answer, and the third more than 7 days. From a count of 3 on, no
     * branch matches. Example: times 1 and a last answer 4 days ago; 4 days exceed 3, so the
     * dialog shows.
     */
    public static boolean checkAndShowDialog(final Activity activity, final Callback callback) {
        boolean enabled = isNotificationEnabled();
        DebugLogUtil.debug("NotificationSettings", "check areNotificationsEnabled:" + enabled);
        if (!enabled) {
            DialogTimes dialogTimes = getDialogTimes();
            long curTimeMills = System.currentTimeMillis();
            DebugLogUtil.debug("NotificationSettings", "check dialogTimes:" + dialogTimes + ", curTime:" + curTimeMills);
            if (dialogTimes.clickGoToSettings) {
                // 跳转过了
                return false;
            } else if (dialogTimes.times == 0) {
                int aliveDays = AliveDays.getAliveDays();
                DebugLogUtil.debug("NotificationSettings", "check aliveDays:" + aliveDays);
                if (aliveDays >= 4) {
                    showDialog(activity, callback);
                    return true;
                }
            } else if (dialogTimes.times == 1) {
                // 3*24*3600*1000L is 259200000 ms, three days; Math.abs makes a clock set backward
                // count as elapsed time too.
                if (Math.abs(curTimeMills - dialogTimes.lastTimeMills) > 3 * 24 * 3600 * 1000L) {
                    showDialog(activity, callback);
                    return true;
                }
            } else if (dialogTimes.times == 2) {
                // 7*24*3600*1000L is 604800000 ms, seven days.
                if (Math.abs(curTimeMills - dialogTimes.lastTimeMills) > 7 * 24 * 3600 * 1000L) {
                    showDialog(activity, callback);
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    private static DialogTimes getDialogTimes() {
        if (dialogTimes == null) {
            dialogTimes = new DialogTimes();
            String str = PreferenceUtils.getString2("notification_settings_dialog_times", null);
            if (str != null) {
                try {
                    JSONObject jo = new JSONObject(str);
                    // optInt and optLong give 0 for missing keys, so a partial record still loads.
                    dialogTimes.times = jo.optInt("times");
                    dialogTimes.lastTimeMills = jo.optLong("lastTimeMills");
                    dialogTimes.clickGoToSettings = jo.optBoolean("clickGoToSettings", false);
                } catch (JSONException e) {

                }
            }
        }
        return dialogTimes;
    }

    /**
     * Counts one more answered prompt and stamps the time. The settings flag changes only when a
     * non-null value is passed, so a later negative answer keeps an earlier true. The record is
     * saved as JSON built by hand that getDialogTimes can parse back.
     */
    private static DialogTimes recordDialogShown(long time, Boolean clickGoToSettings) {
        DialogTimes dialogTimes = getDialogTimes();
        dialogTimes.times++;
        dialogTimes.lastTimeMills = time;
        dialogTimes.clickGoToSettings = clickGoToSettings != null ? clickGoToSettings : dialogTimes.clickGoToSettings;
        PreferenceUtils.putString2("notification_settings_dialog_times",
                "{ \"times\":" + dialogTimes.times
                        + ", \"lastTimeMills\": " + dialogTimes.lastTimeMills
                        + ", \"clickGoToSettings\": " + dialogTimes.clickGoToSettings
                        + "}");
        return dialogTimes;
    }

    /**
     * Builds the dialog from a layout with a rounded white background and shows it. The positive
     * button opens the system notification settings, records the answer with the settings flag set
     * and calls back. The other button records the answer without changing the flag and doesn't
     * call back. Both log an event with the updated count.
     */
    private static void showDialog(final Activity activity, final Callback callback) {
        ViewGroup dialogContentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dia_notify_setting, null);
        View contentView = dialogContentView.findViewById(R.id.content);
        TextView tvOpenNotification = dialogContentView.findViewById(R.id.tvOpenNotification);
        TextView tvLater = dialogContentView.findViewById(R.id.tvLater);
        float radius1 = StatusBarHelper.dp2px(activity, 14);
        contentView.setBackground(new RoundedPaintDrawable(Color.WHITE, new float[]{0, 0, 0, 0, radius1, radius1, radius1, radius1}));
        SpannableString content = new SpannableString("以后再说");
        // Underlines all four characters of the label, index 0 up to 4.
        content.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvLater.setText(content);
        CustomViewDialog.Builder builder = new CustomViewDialog.Builder(activity);
        builder.setContentView(dialogContentView);
        builder.setCancelable(false);
        final CustomViewDialog dialog = builder.create();
        dialog.show();
        tvOpenNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                JsonUtils.openNotificationSettings(activity);
                DialogTimes t = recordDialogShown(System.currentTimeMillis(), true);
                EventTracker.onEvent(activity, "notification_setting_dialog", DataMap.get().append("which", "positive").append("times", t.times));
                if (callback != null) {
                    callback.onResult(t.times);
                }
            }
        });
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogTimes t = recordDialogShown(System.currentTimeMillis(), null);
                EventTracker.onEvent(activity, "notification_setting_dialog", DataMap.get().append("which", "negative").append("times", t.times));
            }
        });
    }
}
