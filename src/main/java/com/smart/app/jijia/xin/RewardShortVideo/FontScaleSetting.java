package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomViewDialog;
import com.smart.app.jijia.xin.RewardShortVideo.widget.DraggableRadioGroup;

/**
 * The user's font scale: one of four levels (小, 标准, 大, 超大, the slider's options), stored in
 * the "preferences" file and applied to the configuration of the app's contexts and resources.
 */
public class FontScaleSetting {

    public interface OnFontScaleChangedListener {
        void onFontScaleChanged(float fontScale);
    }

    private static final String KEY_FONT_SCALE = "font_scale";
    private static final float[] SCALES = {0.85f, 1.0f, 1.15f, 1.3f};
    private static final String[] LABELS = {"小", "标准", "大", "超大"};
    // Text size in px at each level, the sizes of the slider's labels.
    private static final int[] FONT_SIZES = {14, 18, 22, 26};

    public static float getFontScale(Context context) {
        return PreferenceUtils.getPreferences(context).getFloat(KEY_FONT_SCALE, 1.0f);
    }

    public static float getFontScale() {
        return getFontScale(MyApplication.getInstance());
    }

    public static int getFontSizeLevel(float fontScale) {
        int level = 0;
        for (int i = 1; i < SCALES.length; i++) {
            if (Math.abs(SCALES[i] - fontScale) < Math.abs(SCALES[level] - fontScale)) {
                level = i;
            }
        }
        return level;
    }

    public static String formatScale(float fontScale) {
        return LABELS[getFontSizeLevel(fontScale)];
    }

    public static int toPrefersFontSize(float fontScale) {
        return FONT_SIZES[getFontSizeLevel(fontScale)];
    }

    public static void applyFontScale(Resources resources, float fontScale) {
        Configuration config = resources.getConfiguration();
        if (config.fontScale != fontScale) {
            config.fontScale = fontScale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Returns base itself when its configuration already has the scale.
     */
    public static Context createScaledContext(String from, Context base, float fontScale) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        DebugLogUtil.debug("FontScaleSetting", from + " fontScale:" + config.fontScale + " -> " + fontScale);
        if (config.fontScale == fontScale) {
            return base;
        }
        config.fontScale = fontScale;
        return base.createConfigurationContext(config);
    }

    /**
     * A bottom dialog with the slider. Each new level is stored at once and reported to the
     * listener; contexts created afterwards pick it up.
     */
    public static void showFontScaleDialog(Activity activity, String scene, OnFontScaleChangedListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_font_scale, null);
        DraggableRadioGroup radioGroup = view.findViewById(R.id.radio_group);
        // Selected before the listener is set, so the initial selection is not reported.
        radioGroup.setSelectIndex(getFontSizeLevel(getFontScale()));
        radioGroup.setOnSelectChangedListener(index -> {
            float fontScale = SCALES[index];
            if (fontScale == getFontScale()) {
                return;
            }
            // Written synchronously, so the value survives a process restart right after.
            PreferenceUtils.saveFloat(KEY_FONT_SCALE, fontScale);
            EventTracker.onEvent(activity, "font_scale_setting", DataMap.get()
                    .append("scene", scene).append("level", index));
            if (listener != null) {
                listener.onFontScaleChanged(fontScale);
            }
        });
        CustomViewDialog dialog = new CustomViewDialog.Builder(activity)
                .setContentView(view)
                .setCancelable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setGravity(Gravity.BOTTOM)
                .create();
        view.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
