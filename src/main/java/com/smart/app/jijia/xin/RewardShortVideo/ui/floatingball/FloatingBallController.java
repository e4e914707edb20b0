/*
 * A single shared controller runs a floating coin ball overlay. It inflates one view, places it
 * into whichever Activity attaches, and passes activity signals to FloatingBallView, which
 * advances a progress ring. When the view reports a finished circle, the controller waits for a
 * click, then asks the server for income, applies it and counts the circle. After that it either
 * restarts progress or ends the ball once curCircle reaches maxCircle; STATE_END is never left in
 * this code. Config arrives through the TaskInfoModel listener, and today's coin total is
 * persisted as a date-stamped pair.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.floatingball;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.BuildConfig;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.Pair;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.DialogAdHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.RewardAdUI;
import com.smart.app.jijia.xin.RewardShortVideo.ui.WxLoginHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.TaskInfoModel;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.FloatingBallCoinsDialog;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.system.infostream.R;
import com.smart.system.infostream.SmartInfoStream;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class FloatingBallController implements View.OnClickListener, FloatingBallView.Callback {
    private static final String TAG = "FloatingBallController";

    /**
     * STATE_END makes updateVisibility and attachToActivity return early, and nothing here moves
     * state out of it.
     */
    private static final int STATE_SHOWN = 2;
    private static final int STATE_HIDDEN = 3;
    private static final int STATE_END = 4;

    private int state = STATE_HIDDEN;

    private boolean waitingReward = false;//是否进入等待领取金币状态(循环结束后不再增加progress)

    private boolean requestingReward = false;//是否正在请求增加金币
    /**
     * Set only by updateFloatBall: true from the task-info listener, false from refresh().
     */
    private boolean isLogin;

    private int curCircle;//当前完成圈数
    private int maxCircle;//最大完成圈数
    private int limitCurCircle = 0;//已领取次数
    private int limitMaxCircle = Integer.MAX_VALUE;//限制领取总次数
    /**
     * The Activity the view is currently added to. It is null after detaching, and clicks then do
     * nothing.
     */
    private Activity activity;

    private final FrameLayout view;//悬浮球
    private final FloatingBallView floatingBallView;

    /**
     * Scenes that asked for continuous looping. Looping is switched off only when the last scene
     * is removed.
     */
    private final ArrayMap<String, Boolean> sceneLoopMap = new ArrayMap<>();
    /**
     * Created eagerly, so the constructor (view inflation, preference read, listener registration)
     * runs when the class is first used.
     */
    private static FloatingBallController instance = new FloatingBallController();
    @Nullable
    private TaskInfo.FloatBall floatBall;
    private Pair<String, Integer> todayCoins;//首项时间戳不是今天的话，则还没领过

    private FloatingBallController() {
        // Inflated with no parent; attachToActivity adds it to a root later.
        view = (FrameLayout) LayoutInflater.from(MyApplication.getInstance())
                .inflate(R.layout.fs_float_ball, null);
        floatingBallView = (FloatingBallView) view.findViewById(R.id.coin);
        floatingBallView.setOnClickListener(this);
        floatingBallView.setCallback(this);

        todayCoins = loadTodayCoins();
        // Each task-info change is treated as logged in, even when taskInfo is null.
        DataManager.getTaskInfoModel().addListener(new TaskInfoModel.OnTaskInfoChangedListener() {
            @Override
            public void onTaskInfoChanged(@Nullable TaskInfo taskInfo) {
                DebugLogUtil.debug(TAG, "onTaskInfoChanged " + taskInfo);
                updateFloatBall(true, taskInfo != null ? taskInfo.floatBall : null);
            }
        });
    }

    public static FloatingBallController getInstance() {
        return instance;
    }

    /**
     * Returns the stored pair even if it is from an earlier day; getTodayCoins and addTodayCoins
     * compare its key to today. Falls back to (today, 0) when nothing is stored or parsing yields
     * null.
     */
    private Pair<String, Integer> loadTodayCoins() {
        final String todayStamp = DateFormatHolder.watchView.get().format(TimeUtils.now());
        String str = PreferenceUtils.getString2("floating_ball_today_coins", null);
        if (!TextUtils.isEmpty(str)) {
            Pair<String, Integer> tmp = JsonUtils.fromJson(str, new TypeToken<Pair<String, Integer>>() {
            }.getType());
            if (tmp != null) {
                return tmp;
            }
        }
        return new Pair<>(todayStamp, 0);
    }

    public void notifyActiveOnce(String scene) {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        // Passes no minimum, so the view grants its own stepTime.
        notifyActiveOnce(scene, null);
    }

    /**
     * minTime is a multiplier of the config's stepTime, e.g. minTime 3 with stepTime 5000 grants
     * 15000 ms. A null or non-positive minTime, or no config, leaves stepTime null and the view
     * uses its default.
     */
    public void notifyActiveOnce(String scene, Integer minTime) {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        DebugLogUtil.debug(TAG, "notifyActiveOnce scene:" + scene + ", mState:" + stateName(state)
                + ", mIsLogin:" + isLogin + ", timeMultiple:" + minTime);

        if (state == STATE_SHOWN || state == STATE_HIDDEN) {
            Long stepTime = null;
            if (minTime != null && minTime > 0 && floatBall != null) {
                stepTime = (long) (minTime * floatBall.stepTime);
            }
            floatingBallView.notifyActiveOnce(stepTime);
        }
    }

    /**
     * Adding any scene turns looping on unless the ball has ended. Removing a scene stops looping
     * only once no scene remains, whatever the state.
     */
    private void updateActiveLoop(String scene, boolean yes) {
        DebugLogUtil.debug(TAG, "notifyActiveLoop scene:" + scene + ", mState:" + stateName(state) + ", mIsLogin:" + isLogin + ", loop:" + yes);
        if (yes) {
            sceneLoopMap.put(scene, Boolean.TRUE);
            if (state == STATE_SHOWN || state == STATE_HIDDEN) {
                floatingBallView.notifyActiveLoop(true);
            }
        } else {
            sceneLoopMap.remove(scene);
            if (sceneLoopMap.isEmpty()) {
                floatingBallView.notifyActiveLoop(false);
            }
        }
    }

    /**
     * Showing does not resume progress while a reward is waiting, so the ring stays paused until
     * the coins are claimed. Hiding stops progress without resetting it.
     */
    public void updateVisibility(boolean yes) {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        DebugLogUtil.debug(TAG, "setRunEnable visible:" + yes + ", mState:" + stateName(state) + ", mIsLogin:" + isLogin);
        if (state == STATE_END) {
            return;
        }
        if (yes) {
            view.setVisibility(View.VISIBLE);
            if (!waitingReward) {
                floatingBallView.setRunEnable(true, false);
            }
            state = STATE_SHOWN;
        } else {
            view.setVisibility(View.GONE);
            floatingBallView.setRunEnable(false, false);
            state = STATE_HIDDEN;
        }
    }

    public void refresh() {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        // Clearing the held config first lets updateFloatBall apply new params, here the defaults,
        // with isLogin false.
        floatBall = null;
        updateFloatBall(false, null);
    }

    private void updateFloatBall(boolean isLogin, @Nullable TaskInfo.FloatBall floatBall) {
        this.isLogin = isLogin;
        // Params are applied only while no config is held. Later configs are ignored until refresh().
        if (this.floatBall == null) {
            if (floatBall != null) {
                this.floatBall = floatBall;
                this.curCircle = 0;
                // maxCircle is the number of whole circles in the total time, e.g. totalTime
                // 300000 and circleTime 60000 give 5.
                this.maxCircle = (int) (floatBall.totalTime / floatBall.circleTime);
                floatingBallView.setParams(floatBall.circleTime, floatBall.stepTime);
            } else {
                this.curCircle = 0;
                // Without config: a 20 s circle, 5 s granted per activation, and a cap of 10000
                // circles.
                this.maxCircle = 10000;
                floatingBallView.setParams(20000, 5000);
            }
        }
        if (isLogin) {
            // When logged in, progress restarts from 0, the "unlogin" loop is dropped and one
            // activation is granted.
            floatingBallView.setCurProgress(0);
            updateActiveLoop("unlogin", false);
            notifyActiveOnce("login");
        } else {
            floatingBallView.setCurProgress(0);
            // When not logged in, the 20000/5000 params are forced over any held config and the
            // ring loops without pause. onCircleCompleted returns false here, so circles wrap
            // without any reward.
            floatingBallView.setParams(20000, 5000);
            updateActiveLoop("unlogin", true);
        }
    }

    /**
     * Returning true tells the view to stop and reset its ring. That happens only with a config,
     * while logged in, and while under the per-attach limit; the ball then waits for a click with
     * the coin animation playing.
     */
    @Override
    public boolean onCircleCompleted(long remainTime) {
        DebugLogUtil.debug(TAG, "onCircleCompleted mCurCircle:" + curCircle
                + ", mMaximumCircle:" + maxCircle
                + ", mFloatBall:" + floatBall
                + ", 剩余time:" + remainTime);
        if (floatBall != null && isLogin) {
            DebugLogUtil.debug(TAG, "onCircleCompleted mLimitCurCircle:" + limitCurCircle
                    + ", mLimitMaxCircle:" + limitMaxCircle);
            if (limitCurCircle >= limitMaxCircle) {
                DebugLogUtil.debug(TAG, "onCircleCompleted 停止发放金币");
                return false;
            }

            waitingReward = true;
            floatingBallView.startLottieAnim();

            return true;
        }
        return false;
    }

    /**
     * When logged in, a click claims the reward if one is waiting, otherwise it shows today's coin
     * dialog. When logged out, it reloads login info if WeChat is not installed, else shows the
     * login dialog.
     */
    @Override
    public void onClick(View v) {
        if (R.id.coin == v.getId()) {
            DebugLogUtil.debug(TAG, "onClick mIsLogin:" + isLogin);
            if (isLogin) {
                if (activity != null && floatBall != null) {
                    if (waitingReward) {
                        handleClickReqCoins(floatBall);
                    } else {
                        showCoinsDialog(activity, floatBall);
                    }
                }
            } else {
                if (!WXAPIFactory.createWXAPI(MyApplication.getInstance(), null).isWXAppInstalled()) {
                    DataManager.getInstance().loadLoginInfo();
                    return;
                }
                if (activity != null) {
                    WxLoginHelper.showLoginDialog(activity, "floatingball");
                }
            }
        }
    }

    /**
     * requestingReward blocks a second request while one is in flight. Every path returns false.
     */
    private boolean handleClickReqCoins(TaskInfo.FloatBall floatBall) {
        DebugLogUtil.debug(TAG, "handleClickReqCoins mCurCircle:" + curCircle
                + ", mMaximumCircle:" + maxCircle
                + ", floatBall:" + floatBall
                + ", mIsRequestingReward:" + requestingReward);
        if (requestingReward) {
            return false;
        }
        String openId = DataManager.getRewardModel().getToken();
        // waitingReward stays true, so the next click retries.
        if (TextUtils.isEmpty(openId)) {
            Toast.makeText(MyApplication.getInstance(), "金币领取失败", Toast.LENGTH_SHORT).show();
            StatsUtils.reportGetCoin(2, 0, 101001);
            //提示错误，等下一次有"openId"再尝试获取
            return false;
        }
        requestingReward = true;
        ApiRequests.requestIncome(openId, 1, null, null, null, new ResultCallback<JsonResult<IncomeInfo>>() {
            @Override
            protected void onError(int errorCode) {
                // waitingReward is left true, so the ball stays claimable and a later click can
                // retry.
                requestingReward = false;
                String msg = "金币领取失败";
                if (errorCode == 100001) {
                    msg = "网络无法连接，请检查您的系统时间";
                }
                Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                StatsUtils.reportGetCoin(2, 0, errorCode);
            }

            @Override
            protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                if (result.code != 0) {
                    // A non-zero server code is handled like a transport error that carries that
                    // code.
                    onError(result.code);
                    return;
                }
                requestingReward = false;
                //收益申请成功，开始下一次进度
                waitingReward = false;
                floatingBallView.stopLottieAnim();

                IncomeInfo income = result.data;
                DataManager.getUserInfoModel().applyIncome(income);
                // Both counters move only after a successful claim.
                curCircle++;
                limitCurCircle++;

                // Captured before endFloatBall, which detaches and nulls activity, so the coins
                // dialog still gets a host.
                final Activity dialogActivity = activity;
                // e.g. with maxCircle 5, the fifth successful claim ends the ball.
                boolean done = curCircle >= maxCircle;
                DebugLogUtil.debug(TAG, "handleClickReqCoins onSuccess" + " done:" + done + ", mState:" + state);
                if (done) {
                    endFloatBall();
                } else if (state == STATE_SHOWN) {
                    floatingBallView.setRunEnable(true, false);
                    // Resumes looping if any scene still wants it, otherwise grants a single
                    // activation.
                    if (!sceneLoopMap.isEmpty()) {
                        floatingBallView.notifyActiveLoop(true);
                    } else {
                        floatingBallView.notifyActiveOnce(null);
                    }
                }
                // The day total, the stats report and the dialog depend on the server reporting
                // the amount earned.
                if (income != null && income.current != null) {
                    addTodayCoins(income.current);
                    StatsUtils.reportTaskCostCoin(2, income.current);
                    RewardAdUI.showCoinsGettedDialog(dialogActivity,
                            floatBall.feedAdId, floatBall.interstitialAdId,
                            3, 10, 21,
                            income.current, floatBall.getExtraCoins(), R.drawable.fs_audio_money, "coin_floatball");
                }

                StatsUtils.reportGetCoin(2, 1, result.code);
            }
        });

        return false;
    }

    /**
     * Runs only in FS_MODE_D builds. It shows today's total and preloads an interstitial first.
     * When extra coins are positive and the app is not in market-audit mode, the second button
     * offers them for watching a rewarded video; otherwise it reads "好的" and shows the
     * interstitial.
     */
    private void showCoinsDialog(@NonNull Activity activity, @NonNull TaskInfo.FloatBall floatBall) {
        if (!BuildConfig.FS_MODE_D) {
            return;
        }

        int todayCoins = getTodayCoins();
        int coins = floatBall.getExtraCoins();
        boolean video = coins > 0 && !SmartInfoStream.isAppMarketAuditMode();
        String interstitialId = DataManager.getInterstitialAdId(floatBall.interstitialAdId);
        DialogAdHelper.preLoadInterstitialAd(activity, "coin_floatball", interstitialId);

        String feedAdId = DataManager.getFeedAdId(floatBall.feedAdId);
        String secondText = video ? ("看视频广告再领" + coins + "金币") : "好的";
        final boolean showVideoAd = video;
        FloatingBallCoinsDialog.show(activity, "coin_floatball", feedAdId, todayCoins, secondText, new FloatingBallCoinsDialog.Callback() {
            @Override
            public void get() {
                if (showVideoAd) {
                    RewardAdUI.requestRewardAdCoins(activity, 3, 10, 21, coins);
                } else {
                    // Uses the controller's current activity field, which may differ from the
                    // activity the dialog was shown on.
                    DialogAdHelper.loadInterstitialAd(FloatingBallController.this.activity, "coin_floatball", interstitialId);
                }
            }

            @Override
            public void close() {
                DialogAdHelper.loadInterstitialAd(FloatingBallController.this.activity, "coin_floatball", interstitialId);
            }
        });
    }

    private void endFloatBall() {
        // Set before detaching so that later attach and visibility calls are ignored. The view is
        // then stopped and its progress zeroed.
        state = STATE_END;
        detachFromActivity(activity);
        floatingBallView.setRunEnable(false, true);
    }

    /**
     * Returns 0 whenever the stored pair is from another day.
     */
    private int getTodayCoins() {
        String todayStamp = DateFormatHolder.watchView.get().format(TimeUtils.now());
        if (todayStamp.equals(todayCoins.key)) {
            return this.todayCoins.value;
        }
        return 0;
    }

    private void addTodayCoins(int coins) {
        String todayStamp = DateFormatHolder.watchView.get().format(TimeUtils.now());
        // Rolls over to a fresh pair when the day changes. It is saved only if coins is positive,
        // so a rollover with zero coins is not persisted.
        if (!todayStamp.equals(todayCoins.key)) {
            todayCoins = new Pair<String, Integer>(todayStamp, 0);
        }
        if (coins > 0) {
            todayCoins.value += coins;
            PreferenceUtils.putString2("floating_ball_today_coins", HttpClient.GSON.toJson(todayCoins));
        }
    }

    /**
     * Used only to make log lines readable.
     */
    private static String stateName(int state) {
        switch (state) {
            case STATE_SHOWN:
                return "STATE_SHOWN";
            case STATE_HIDDEN:
                return "STATE_HIDDEN";
            case STATE_END:
                return "STATE_END";
            default:
                return "未知";
        }
    }

    /**
     * Ignored once ended. Attaching the same Activity again changes nothing, and does not reset
     * the limits. A new Activity gets the view moved into root at index at full size.
     * restoredByGesture sets the initial visibility, and the back button shows only when a history
     * listener is given.
     */
    public void attachToActivity(@NonNull Activity a, boolean restoredByGesture, ViewGroup root,
                                 int index, Integer maxCircle,
                                 boolean startAnimation, View.OnClickListener showHistoryClick) {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        DebugLogUtil.debug(TAG, "attachToActivity " + a + ", mState:" + stateName(state));
        if (state == STATE_END) {
            return;
        }
        if (this.activity != a) {
            JsonUtils.removeFromParent(view);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            root.addView(view, index, lp);
            View back = view.findViewById(R.id.back);
            back.setVisibility(showHistoryClick != null ? View.VISIBLE : View.GONE);
            back.setOnClickListener(showHistoryClick);
            this.activity = a;
            updateVisibility(restoredByGesture);
            if (startAnimation) {
                floatingBallView.notifyActiveOnce(null);
            }

            // A null or non-positive maxCircle means no per-attach limit; the claimed count
            // restarts at 0.
            limitMaxCircle = maxCircle != null && maxCircle > 0 ? maxCircle : Integer.MAX_VALUE;
            limitCurCircle = 0;
        }
    }

    public void detachFromActivity(@NonNull Activity a) {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        // Only the current Activity can detach, so a late call from an older Activity does not
        // remove the view from the new one.
        if (activity == a) {
            JsonUtils.removeFromParent(view);
            activity = null;
        }
    }

    public void onActivityPause(@NonNull Activity a) {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        DebugLogUtil.debug(TAG, "handleActivityPause activity:" + a + ", state:" + stateName(state));
        // Pausing a non-current Activity, or pausing while hidden, leaves progress running or
        // stopped as it was.
        if (a == activity && state == STATE_SHOWN) {
            floatingBallView.setRunEnable(false, false);
        }
    }

    public void onActivityResume(@NonNull Activity a) {
        if (!MyApplication.getInstance().isSupportReward()) {
            return;
        }
        DebugLogUtil.debug(TAG, "handleActivityPause activity:" + a + ", state:" + stateName(state) + ", mIsWaitingReward:" + waitingReward);
        if (a == activity && state == STATE_SHOWN) {
            // A waiting reward keeps the ring paused through resume.
            if (!waitingReward) {
                floatingBallView.setRunEnable(true, false);
            }
        }
    }
}
