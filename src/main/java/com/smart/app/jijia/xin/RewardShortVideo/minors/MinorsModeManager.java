/*
 * Singleton that owns the persisted minors-mode state: one MmParams object, loaded from
 * preferences under KEY and cached, which every method reads and changes in place before writing
 * the whole object back as JSON. Activities call startMinorsMode after a password is set,
 * checkPassword and quitMinorsMode to leave, and applyQuitWhenForgotPassword to request a quit.
 * init runs only once per instance and turns the mode off when such a request was made on a date
 * other than today. showDialogIfNeeded shows the daily prompt and records the user's answer.
 */
package com.smart.app.jijia.xin.RewardShortVideo.minors;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.system.commonlib.DateUtils;
import com.smart.system.commonlib.GsonUtils;

/**
 * 青少年模式管理器
 */
public class MinorsModeManager {
    private static final String TAG = "MinorsModeManager";
    private static final String KEY = "minors_mode";

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static MinorsModeManager instance = new MinorsModeManager();

    /**
     * Guards init so the expiry check runs at most once for this instance.
     */
    private boolean initialized = false;

    /**
     * Shared by all methods, so a change made through it is seen by every later call even before
     * it is saved.
     */
    private MmParams cachedParams;

    private MinorsModeManager() {

    }

    public static MinorsModeManager getInstance() {
        return instance;
    }

    /**
     * 忘记密码时申请退出青少年模式，记录申请日期
     */
    public void applyQuitWhenForgotPassword() {
        MmParams minorParams = loadParams();
        minorParams.forgotPasswordEndDate = today();
        minorParams.forgotPasswordElapsedRealtime = SystemClock.elapsedRealtime();

        PreferenceUtils.putString2(KEY, GsonUtils.toJson(minorParams));

        DebugLogUtil.debug(TAG, "applyQuitWhenForgotPassword " + minorParams);
    }

    public boolean checkPassword(String code) {
        MmParams mmParams = loadParams();
        return !TextUtils.isEmpty(code) && code.equals(mmParams.password);
    }

    public void init() {
        if (initialized) return;
        initialized = true;

        MmParams minorParams = loadParams();
        DebugLogUtil.debug(TAG, "init " + minorParams);
        // A quit request only matters while the mode is on; otherwise the stored date is left as
        // it is.
        if (minorParams.minorsMode) {
            if (!TextUtils.isEmpty(minorParams.forgotPasswordEndDate)) {
                String curDateStr = today();
                long nowElapsedRealtime = SystemClock.elapsedRealtime();
                long diffElapsedRealtime = Math.abs(nowElapsedRealtime - minorParams.forgotPasswordElapsedRealtime);
                DebugLogUtil.debug(TAG, "init curDateStr:" + curDateStr + "， elapsedRealtime:" + nowElapsedRealtime + ", diffElapsedRealtime:" + diffElapsedRealtime);
                // Plain string equality, not ordering: any date string that differs from the
                // stored one counts as expired, whether it is later or earlier. A request made on
                // one day is therefore granted on the first init of any other day.
                boolean result = minorParams.forgotPasswordEndDate.equals(curDateStr);
                if (!result) {
                    // 申请日期已过，退出青少年模式
                    minorParams.minorsMode = false;
                    minorParams.forgotPasswordEndDate = null;
                    minorParams.password = null;
                    minorParams.forgotPasswordElapsedRealtime = 0;
                    PreferenceUtils.putString2(KEY, GsonUtils.toJson(minorParams));

                    StatsUtils.reportMinorsModeToggle("apply_quit");
                }
            }
        }
    }

    private String today() {
        return DateUtils.DATE_FORMAT.get().format(DateUtils.toDate(System.currentTimeMillis()));
    }

    public boolean isMinorsMode() {
        MmParams mmParams = loadParams();
        return mmParams.minorsMode;
    }

    @NonNull
    private MmParams loadParams() {
        // Preferences are read only on the first call. When fromJson yields null, a fresh MmParams
        // takes its place, with minorsMode false, no password and a zero count.
        if (cachedParams == null) {
            MmParams params = GsonUtils.fromJson(PreferenceUtils.getString2(KEY, null), MmParams.class);
            if (params == null) {
                params = new MmParams();
            }

            cachedParams = params;
        }

        return cachedParams;
    }

    public boolean quitMinorsMode(Activity activity, String password) {
        MmParams minorParams = loadParams();
        DebugLogUtil.debug(TAG, "quitMinorsMode " + minorParams);

        // An empty or null password never matches, so a state with no stored password cannot be
        // left through this method.
        if (!TextUtils.isEmpty(password)
                && password.equals(minorParams.password)) {
            // Clears the password and the pending quit date and turns the mode off. notPrompt,
            // lastDate and the dialog count are kept.
            saveParams(null, false, null);

            goToMain(activity);

            StatsUtils.reportMinorsModeToggle("manual_quit");

            return true;
        }

        return false;
    }

    public boolean shouldShowDialog() {
        MmParams minorParams = loadParams();
        DebugLogUtil.debug(TAG, "shouldShowMinorsModeDialog mmParams:" + minorParams);

        // Same rule as showDialogIfNeeded but with no side effects. There is no prompt while the
        // mode is on or after the user chose never to be asked. Otherwise the result is true
        // unless lastDate already equals today, which includes the first run, when lastDate is
        // null.
        if (minorParams.minorsMode || minorParams.notPrompt) {
            return false;
        }

        String curDateStr = today();
        DebugLogUtil.debug(TAG, "shouldShowMinorsModeDialog curDateStr:" + curDateStr);

        boolean result = !curDateStr.equals(minorParams.lastDate);
        return result;
    }

    /**
     * 未开启青少年模式且未设置不再提示时，每天最多弹出一次青少年模式弹窗
     *
     * @return 是否弹出了弹窗
     */
    public boolean showDialogIfNeeded(Activity activity, @Nullable MinorsModeSetDialog.Callback callback) {
        MmParams minorParams = loadParams();

        if (!minorParams.minorsMode && !minorParams.notPrompt) {
            String curDateStr = today();
            boolean result = !curDateStr.equals(minorParams.lastDate);
            if (result) {
                DebugLogUtil.debug(TAG, "showDialogIfNeed curDateStr:" + curDateStr);
                // The cancel option appears only after the prompt has been answered at least five
                // times, for example on five different days. Passing true for delay makes the
                // panel appear after three seconds.
                MinorsModeSetDialog.show(activity, minorParams.dialogAutoShowCount >= 5, new MinorsModeSetDialog.Callback() {
                    @Override
                    public void onClick(int which) {
                        // Any answer, including a touch outside the panel (code 4), marks today as
                        // shown and counts toward the five. If the prompt is never answered,
                        // nothing is recorded, so it can show again the same day.
                        minorParams.lastDate = curDateStr;
                        minorParams.dialogAutoShowCount++;

                        if (which == 1) {
                            ReadMeActivity.start(activity);
                        } else if (which == 3) {
                            // 点击【不再提示】
                            minorParams.notPrompt = true;
                            JsonUtils.showToast(activity, "您可以到\"设置\"中开启青少年模式", Toast.LENGTH_LONG, null);
                        }
                        PreferenceUtils.putString2(KEY, GsonUtils.toJson(minorParams));

                        StatsUtils.reportMinorsModeDialog("launch", which);

                        if (callback != null) {
                            callback.onClick(which);
                        }
                    }
                }, true);
                return true;
            }
        }
        return false;
    }

    /**
     * minorsMode is unboxed into the boolean field, so callers must pass a non-null value.
     */
    private void saveParams(String password, Boolean minorsMode, String forgotPasswordEndDate) {
        MmParams minorParams = loadParams();
        minorParams.password = password;
        minorParams.minorsMode = minorsMode;
        minorParams.forgotPasswordEndDate = forgotPasswordEndDate;

        PreferenceUtils.putString2(KEY, GsonUtils.toJson(minorParams));
    }

    public void startMinorsMode(Activity activity, String code) {
        // Any pending quit date is dropped, so a later init keeps the mode on.
        saveParams(code, true, null);
        goToMain(activity);

        StatsUtils.reportMinorsModeToggle("manual_start");

        DebugLogUtil.debug(TAG, "startMinorsMode " + loadParams());
    }

    private void goToMain(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);

        // 清空任务栈后回到主界面
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("showSplashAd", false);
        activity.startActivity(intent);
    }
}
