/*
 * Holds one shared set of reward models (login, user info and task info) and drives their startup
 * and reset. Nothing happens unless MyApplication reports reward support. init runs loadLoginInfo
 * once. loadLoginInfo either reuses a stored login or asks the login model to log in, and
 * initModels loads user and task info only once a login exists, because both requests need its
 * token. resetAll wipes the login, both models, related reward state and saved preferences, then
 * calls loadLoginInfo again so a new login starts from empty state.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.data;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PhoneBrandFlags;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.LoginInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CashRewardManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.RewardAdUI;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.MainUiTaskHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.PendingTask;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.StatementIncomeDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.floatingball.FloatingBallController;
import com.smart.app.jijia.xin.RewardShortVideo.utils.AliveDays;

public class DataManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and the static
     * getters work from anywhere.
     */
    private static DataManager INSTANCE = new DataManager();
    private UserInfoModel userInfoModel = new UserInfoModel();
    private TaskInfoModel taskInfoModel = new TaskInfoModel();
    /**
     * Despite its name, this holds the login state; the other models read the login token from it
     * through getRewardModel.
     */
    private LoginInfoModel rewardModel = new LoginInfoModel();
    static String TAG = "DataModel";
    /**
     * Set by the first init call and never reset, not even by resetAll, which calls loadLoginInfo
     * directly.
     */
    private boolean initialized;

    private DataManager() {
    }

    /**
     * Removes the saved task record, the box and reward-ad counters and the reward markers that
     * persist across runs.
     */
    private void clearPrefs() {
        PreferenceUtils.getEditor()
                .remove("tasks_record")
                .remove("task_box_reward_time")
                .remove("manual_reward_result")
                .remove("logged_in_auto_reward")
                .remove("logged_in_auto_reward")
                .remove("manual_reward_result")
                .remove("last_day_coins")
                .remove("cur_day_box_count")
                .remove("cur_day_reward_ad_count")
                .apply();
    }

    /**
     * Returns the given ad id when it is non-empty, else the config's common feed ad id. Returns
     * null when neither exists, for example when no config was saved or loaded yet.
     */
    @Nullable
    public static String getFeedAdId(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            return adId;
        }
        TaskInfo.Config taskConfig = getTaskInfoModel().getConfig();
        if (taskConfig != null) {
            return taskConfig.commonFeedAdId;
        }
        return null;
    }

    /**
     * Same fallback as getFeedAdId, but to the config's common interstitial ad id.
     */
    @Nullable
    public static String getInterstitialAdId(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            return adId;
        }
        TaskInfo.Config taskConfig = getTaskInfoModel().getConfig();
        if (taskConfig != null) {
            return taskConfig.commonInterstitialAdId;
        }
        return null;
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    @NonNull
    public static LoginInfoModel getRewardModel() {
        return getInstance().rewardModel;
    }

    @NonNull
    public static TaskInfoModel getTaskInfoModel() {
        return getInstance().taskInfoModel;
    }

    @NonNull
    public static UserInfoModel getUserInfoModel() {
        return getInstance().userInfoModel;
    }

    /**
     * Runs only after a login exists. Loads user info with a forced request, restores the saved
     * task config so ad ids are usable before the network answers, then loads task info with
     * silent set, which always requests.
     */
    private void initModels() {
        getUserInfoModel().loadUserInfo(false, true, null);
        getTaskInfoModel().initConfig();
        getTaskInfoModel().loadTaskInfo(true, null);
    }

    /**
     * The WeChat-login bar is hidden once the user is logged in with WeChat.
     */
    public boolean shouldHideBottom() {
        return getRewardModel().isLoggedIn() && getRewardModel().getLoginMode() == LoginInfo.LOGIN_MODE_WX;
    }

    @Nullable
    public TaskInfo.Config getTaskConfig() {
        return getTaskInfoModel().getConfig();
    }

    /**
     * On reward-supporting builds, calls notifyLoggedIn and clears the saved prefs. Unlike
     * resetAll, it keeps the login and the models' data.
     */
    public void resetOnStart() {
        if (MyApplication.getInstance().isSupportReward()) {
            getRewardModel().notifyLoggedIn();
            clearPrefs();
        }
    }

    /**
     * The flag is set before loadLoginInfo so that a second call during the asynchronous login
     * does not start another one.
     */
    @MainThread
    public void init() {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }

        if (initialized) {
            return;
        }
        initialized = true;


        loadLoginInfo();
    }

    public void loadLoginInfo() {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }

        // Null means no login is stored, which sends the flow to the login call below.
        final LoginInfo loginInfo = getRewardModel().loadLoginInfo();
        DebugLogUtil.debug(TAG, "init " + loginInfo);
        if (loginInfo == null) {
            // Logs in with no account arguments. Models are initialised only on success, and the
            // launch report gets 2 on success or 0 on failure.
            getRewardModel().login(null, null, 1, null, new FnRunnable<LoginInfo>() {
                @Override
                public void onResult(@Nullable LoginInfo info2) {
                    if (info2 != null) {
                        initModels();
                        StatsUtils.reportLoggedOn(2, "launch");
                    } else {
                        StatsUtils.reportLoggedOn(0, "launch");
                    }
                }
            });
        } else {
            initModels();
            // The report is 1 when the stored loginMode is 0 and 2 otherwise; for example,
            // loginMode 1 reports 2.
            StatsUtils.reportLoggedOn(loginInfo.loginMode == 0 ? 1 : 2, "launch");
            // A loginMode 1 user silent for 15 days or more gets an income statement dialog,
            // queued as a PendingTask for MainActivity. The dialog's close calls finish to end
            // that task.
            if (loginInfo.loginMode == 1 && AliveDays.getSilentDays() >= 15) {
                MainUiTaskHelper mainUiTaskHelper = MainUiTaskHelper.getInstance();
                mainUiTaskHelper.addTask(new PendingTask<MainActivity>("statement_income", true) {
                    @Override
                    protected void call(@NonNull MainActivity activity) {
                        StatementIncomeDialog.showIncomeStatement(activity, new StatementIncomeDialog.Callback() {
                            @Override
                            public void close() {
                                finish();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Order matters: login, user and task data are cleared and logout is announced before
     * loadLoginInfo runs, so the new login and model loads start from cleared state.
     */
    public void resetAll() {
        if (MyApplication.getInstance().isSupportReward()) {
            getRewardModel().clearLoginInfo();
            getUserInfoModel().clearUserInfo();
            getTaskInfoModel().clearTaskInfo();
            getRewardModel().notifyLogout();

            if (PhoneBrandFlags.FLAG_FALSE_ALIAS_I) {
                FloatingBallController.getInstance().refresh();
            }

            CashRewardManager.getInstance().resetRewardState();

            clearPrefs();
            RewardAdUI.resetRewardAdCount();

            loadLoginInfo();
        }
    }
}
