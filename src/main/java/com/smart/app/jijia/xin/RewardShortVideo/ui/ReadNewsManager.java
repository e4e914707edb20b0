/*
 * Awards coins for time spent on a news detail screen. handleStartDetailActivity reports the visit
 * to the server and, when the result code is 0, sets detailEnterTime as a visit flag.
 * handleEndDetailActivity then maps the stay length through the configured time-to-coins table,
 * scales the amount down by how many grants were already made today, posts the income and returns
 * the amount. A grant that could not be sent, or that failed with one of two specific error codes,
 * is kept in unReqCoinsParams. The next start or end call retries it instead of granting anew.
 * Login and logout clear both pieces of state.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PhoneBrandFlags;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.Pair;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TimeToCoinsLevel;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.LoginInfoChangedListener;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.NetWorkUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.List;

public class ReadNewsManager {
    /**
     * Created eagerly, so the constructor registers the login listener as soon as the class
     * initialises.
     */
    private static ReadNewsManager instance = new ReadNewsManager();

    /**
     * Coins and seconds of a grant still owed. While this is set, both handlers only retry it and
     * never compute a new grant.
     */
    private ReqCoinsFailureParams unReqCoinsParams;

    /**
     * Only checked for being positive. It is set from the elapsed-realtime clock when the visit
     * report succeeds, and reset to 0 once a grant is settled or ruled out.
     */
    private long detailEnterTime;

    /**
     * Today's grant count as a (date string, count) pair, mirrored to preferences under
     * "read_news_reward_record". It stays null until getCurDayReqCoinsCount first loads it.
     */
    private Pair<String, Integer> curDayReqCoinsRecord = null;

    private LoginInfoChangedListener loginInfoListener = new LoginInfoChangedListener() {
        @Override
        public void onLogin() {
            // Clearing the visit flag and any owed grant keeps them from carrying over to another
            // signed-in account.
            clearPendingRequest();
        }

        @Override
        public void onLogout() {
            clearPendingRequest();
        }
    };

    private ReadNewsManager() {
        DataManager.getRewardModel().addListener(loginInfoListener);
    }

    /**
     * 新闻当日计数累计
     */
    private void addCurDayReqCoinsCount() {
        // Only counts once getCurDayReqCoinsCount has loaded the record. handleEndDetailActivity
        // reads the count before it computes a grant, so the record is loaded by the time a grant
        // succeeds.
        if(curDayReqCoinsRecord != null){
            String curDateStr = DateFormatHolder.DATE_FORMAT.get().format(TimeUtils.now());
            // A record from an earlier day is replaced, so the first grant of a new day stores a
            // count of 1.
            if(curDateStr.equals(curDayReqCoinsRecord.key)) {
                curDayReqCoinsRecord.value += 1;
            }else{
                curDayReqCoinsRecord = new Pair<>(curDateStr, 1);
            }
            // Persisted after every change so the daily decay count survives a restart.
            PreferenceUtils.putString2("read_news_reward_record", HttpClient.GSON.toJson(curDayReqCoinsRecord));
        }

        DebugLogUtil.debug("ReadNewsManager", "addCurDayReqCoinsCount " + curDayReqCoinsRecord);
    }

    /**
     * 当日已领取阅读金币的次数
     */
    private int getCurDayReqCoinsCount(){
        String curDateStr = DateFormatHolder.DATE_FORMAT.get().format(TimeUtils.now());
        // Lazily loads the stored record. When nothing usable comes back, it starts today's record
        // at 0.
        if(curDayReqCoinsRecord == null){
            String json = PreferenceUtils.getString2("read_news_reward_record", null);
            Type type = new TypeToken<Pair<String, Integer>>(){}.getType();
            Pair<String, Integer> pair = (Pair<String, Integer>) JsonUtils.fromJson(json, type);
            curDayReqCoinsRecord = (pair == null) ? new Pair<>(curDateStr, 0) : pair;
        }

        // A stored record from another day counts as 0 but is left in place; the next grant's
        // addCurDayReqCoinsCount replaces it.
        if(curDateStr.equals(curDayReqCoinsRecord.key)){
            return curDayReqCoinsRecord.value;
        }

        DebugLogUtil.debug("ReadNewsManager", "getCurDayReqCoinsCount " + curDayReqCoinsRecord + ", curDateStr:" + curDateStr);
        return 0;
    }

    public static ReadNewsManager getInstance() {
        return instance;
    }

    private void clearPendingRequest() {
        // Both pieces of state are cleared together, so neither a retry nor a new grant follows.
        this.detailEnterTime = 0;
        this.unReqCoinsParams = null;
    }

    /**
     * 给定的区间 minMax（单位为秒），合法的定义为：
     * 该数组长度为 2 且 最小值的大小小于最大值；
     */
    private boolean isInTimeRange(List<Integer> minMax, int value) {
        // Both bounds are inclusive: for [10, 60], stays of 10 and 60 seconds match but 61
        // doesn't. A reversed or equal pair, or a list that is not exactly two long, never
        // matches.
        return JsonUtils.size(minMax) == 2
                && minMax.get(1) > minMax.get(0)
                && (minMax.get(0) <= value && minMax.get(1) >= value);
    }

    /**
     * 请求阅读金币
     * @param callback  参数为true，外部（重试）请求已处理; 为false，外部需要处理本次请求（保存前一次请求参数）
     */
    private void requestReqCoins(int coins, int seconds, FnRunnable<Boolean> callback) {
        // The callback receives true when the outcome is settled, meaning success or any error
        // other than the two checked below. It receives false when the caller should keep the
        // parameters for a later retry.
        ApiRequests.postIncome(DataManager.getUserInfoModel().getToken(), 12, coins, null, null, seconds, new ResultCallback<JsonResult<IncomeInfo>>() {
            @Override
            protected void onSuccess(@NonNull JsonResult<IncomeInfo> result) {
                // The callback runs before the income is applied, so callers update their state
                // first.
                callback.setArg(true);
                callback.run();

                IncomeInfo data = result.data;

                DataManager.getUserInfoModel().applyIncome(data);
                StatsUtils.reportGetCoin(25, 1, result.code);

                // Today's count only advances when the response carries income data.
                if (data != null) {
                    addCurDayReqCoinsCount();

                    //发送任务结果
                    StatsUtils.reportTaskCostCoin(25, data.current);
                }
            }

            @Override
            protected void onError(int errorCode) {
                // These two codes are the only failures reported as retryable; every other error
                // is final and the grant is dropped.
                if(errorCode == 100000 || errorCode == 100003){
                    callback.setArg(false);
                    callback.run();
                }else{
                    callback.setArg(true);
                    callback.run();
                }

                DebugLogUtil.info("金币领取失败 errCode:" + errorCode);
                StatsUtils.reportGetCoin(25, 0, errorCode);
            }
        });
    }

    /**
     * 处理详情页面离开的情况
     */
    public int handleEndDetailActivity(int lengthOfStay) {
        // With this flag off, this method does nothing and returns 0, and so does
        // handleStartDetailActivity.
        if(!PhoneBrandFlags.FLAG_TRUE_ALIAS_K){
            return 0;
        }

        DebugLogUtil.debug("ReadNewsManager", "handleEndDetailActivity mUnReqCoinsParams:" + unReqCoinsParams + ", lengthOfStay:" + lengthOfStay);

        // Local copy so the retry callback updates the same object even if the field is cleared or
        // replaced meanwhile.
        final ReqCoinsFailureParams ubp = unReqCoinsParams;
        if (ubp != null) {
            //重试之前的请求
            if(!ubp.isRequesting && NetWorkUtils.isNetworkAvailable(MyApplication.getInstance())){
                ubp.isRequesting = true;
                requestReqCoins(ubp.coins, ubp.seconds, new FnRunnable<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        DebugLogUtil.debug("ReadNewsManager", "handleEndDetailActivity 上次请求金币失败, 又继续请求, 结果:"+result);
                        ubp.isRequesting = false;
                        if(result){
                            unReqCoinsParams = null;
                            detailEnterTime = 0;
                        }
                    }
                });
            }
            DebugLogUtil.info("上次看视频金币请求失败，请求重试，没有动画");
            // An owed grant always makes this call return 0, whether or not a retry was started.
            return 0;
        }

        //没有进入详情页面task.do请求的记录，不考虑
        if (this.detailEnterTime <= 0) {
            DebugLogUtil.debug("ReadNewsManager", "handleEndDetailActivity TaskDone 没成功过！！");
            DebugLogUtil.info("没有进入详情页task.do请求记录，没有动画");
            return 0;
        }

        TaskInfo.Config config = DataManager.getInstance().getTaskConfig();
        DebugLogUtil.debug("ReadNewsManager", "handleEndDetailActivity "+config);

        if (config != null && config.dvBean != null) {
            //阅读时长与金币对照表
            List<TimeToCoinsLevel> timeToCoinsLevel = config.dvBean.timeToCoinsLevel;
            if (!JsonUtils.isEmpty(timeToCoinsLevel)) {
                int reqCoins = 0;

                // The first level whose range contains the stay wins, and coins are interpolated
                // linearly inside it. Example: timeRange [10, 60], coinsRange [5, 25] and a stay
                // of 35 give timeStep 25/50 = 0.5 and coins (int)(5 + 20 × 0.5) = 15.
                for (int i = 0; i < timeToCoinsLevel.size(); i++) {
                    TimeToCoinsLevel lv = timeToCoinsLevel.get(i);
                    if (isInTimeRange(lv.timeRange, lengthOfStay)) {
                        // 计算具体每多少秒得多少个金币
                        float timeStep = (float) (lengthOfStay - lv.timeRange.get(0)) / (lv.timeRange.get(1) - lv.timeRange.get(0));
                        int coinsStep = lv.coinsRange.get(1) - lv.coinsRange.get(0);
                        int coins = (int) (lv.coinsRange.get(0) + coinsStep * timeStep);
                        reqCoins = coins;
                        break;
                    }
                }

                // No matching level, or a level that yields 0 coins, ends this visit's chance at a
                // reward.
                if (reqCoins <= 0) {
                    detailEnterTime = 0;
                    DebugLogUtil.info("配置错误2没有动画");
                    return 0;
                }
                //新闻当日衰减
                int count = getCurDayReqCoinsCount();
                double ratio = config.dvBean.ratio / 100.0f;
                double v = Math.pow(ratio, count);
                int finalReqCoins = (int) (reqCoins * v);

                DebugLogUtil.debug("ReadNewsManager", "handleEndDetailActivity reqCoins:"+reqCoins+", count:"+count +", ratio:"+v+",finalReqCoins:"+finalReqCoins);
                DebugLogUtil.info("第"+count+"次 coins:"+reqCoins+",最终金币数:"+finalReqCoins+",衰减:"+config.dvBean.ratio);
                if(NetWorkUtils.isNetworkAvailable(MyApplication.getInstance())){
                    final int finalReqCoins1 = finalReqCoins;
                    // The amount is returned at once. The request's outcome only decides whether
                    // the grant is kept for retry or the visit flag is cleared.
                    requestReqCoins(finalReqCoins, lengthOfStay, new FnRunnable<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            if(!result){
                                unReqCoinsParams = new ReqCoinsFailureParams(finalReqCoins1, lengthOfStay);
                            }else{
                                detailEnterTime = 0;
                            }
                        }
                    });
                }else{
                    DebugLogUtil.debug("ReadNewsManager", "handleEndDetailActivity 没有网络");
                    // When offline, the grant is stored as owed and retried on a later start or
                    // end call once the network is available.
                    unReqCoinsParams = new ReqCoinsFailureParams(finalReqCoins, lengthOfStay);
                }

                return finalReqCoins;
            }
        }

        // Reached when there is no task config, no dvBean, or an empty level table.
        DebugLogUtil.debug("ReadNewsManager", "handleEndDetailActivity 配置不对！！");
        detailEnterTime = 0;
        DebugLogUtil.info("配置错误1没有动画");
        return 0;
    }

    /**
     * 进入详情页面时上报 task.do消息，用以判断后面是否需要金币奖励。
     */
    public void handleStartDetailActivity() {
        if(!PhoneBrandFlags.FLAG_TRUE_ALIAS_K){
            return;
        }

        // When offline, nothing happens here, not even a retry of an owed grant.
        if(!NetWorkUtils.isNetworkAvailable(MyApplication.getInstance())){
            DebugLogUtil.debug("ReadNewsManager", "handleStartDetailActivity 没有网络");
            return;
        }

        DebugLogUtil.debug("ReadNewsManager", "handleStartDetailActivity mUnReqCoinsParams:" + unReqCoinsParams);
        final ReqCoinsFailureParams ubp = unReqCoinsParams;
        // An owed grant takes the place of a new visit report. The visit flag is left unchanged
        // until the retry is settled.
        if (ubp != null) {
            //重试之前的请求
            if(!ubp.isRequesting){
                ubp.isRequesting = true;
                requestReqCoins(ubp.coins, ubp.seconds, new FnRunnable<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        DebugLogUtil.debug("ReadNewsManager", "handleStartDetailActivity 上次请求金币失败, 又继续请求, 结果:"+result);
                        ubp.isRequesting = false;
                        if(result){
                            detailEnterTime = 0;
                            unReqCoinsParams = null;
                        }
                    }
                });
            }
            return;
        }

        //请求task.do,用于服务器确认是否需要发放金币奖励
        String token = DataManager.getUserInfoModel().getToken();
        // Without a token, no report is sent and detailEnterTime is not set.
        if (!TextUtils.isEmpty(token)) {
            ApiRequests.requestRewardClaim(token, 12, new ResultCallback<JsonResult<Void>>() {
                @Override
                protected void onSuccess(@NonNull JsonResult<Void> voidJsonResult) {
                    DebugLogUtil.debug("ReadNewsManager", "handleStartDetailActivity getTaskDone请求成功:"+voidJsonResult);
                    // Only a code of 0 counts as a recorded visit; any other code leaves the flag
                    // unchanged.
                    if(voidJsonResult.code == 0){
                        detailEnterTime = SystemClock.elapsedRealtime();
                    }else{
                        DebugLogUtil.info("task.do 请求失败");
                    }
                }

                @Override
                protected void onError(int errorCode) {
                    DebugLogUtil.debug("ReadNewsManager", "handleStartDetailActivity getTaskDone请求失败"+errorCode);
                    DebugLogUtil.info("task.do 请求失败");
                }
            });
        }

    }

    /**
     * 金币领取失败再次请求参数
     */
    private static class ReqCoinsFailureParams {
        int coins;
        int seconds;
        /**
         * Set while a retry is in flight, so start and end calls don't send the same grant twice.
         * It is reset when the callback runs, whatever the outcome.
         */
        boolean isRequesting;

        public ReqCoinsFailureParams(int coins, int seconds) {
            this.coins = coins;
            this.seconds = seconds;
        }

        @Override
        public String toString() {
            return "ReqCoinsFailureParams{" +
                    "coins=" + coins +
                    ", seconds=" + seconds +
                    ", isRequesting=" + isRequesting +
                    '}';
        }
    }
}
