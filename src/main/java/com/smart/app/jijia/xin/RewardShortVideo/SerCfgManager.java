/*
 * Holds the server configuration, which starts as a built-in default JSON. init replaces it with a
 * copy cached in preferences and may refresh it from ConfigService. Requests run on a new thread
 * and post their result to a main-looper Handler, which updates mCfg and notifies listeners.
 * getCfg(callback) answers at once when a non-default config is held, otherwise joins a request
 * already running, or starts a new one. Each successful fetch is saved with a timestamp, which a
 * later init uses to decide whether to fetch again.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.CfgGetResponse;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.ConfigService;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class SerCfgManager {
    // 本地默认配置，在没有服务端配置时使用
    private static final String DEFAULT_CFG = "{\n  \"isDefault\": true,\n  \"cfg\": {\n    \"tabPos\": [\n      {\n        \"typeName\": \"推荐\",\n        \"typeId\": 1,\n        \"crystalBallId\": [\n          1\n        ],\n        \"selected\": 1\n      },\n      {\n        \"typeName\": \"赚金币\",\n        \"typeId\": 5,\n        \"crystalBallId\": [\n          5\n        ],\n        \"selected\": 0\n      }\n    ],\n    \"qq\": \"100000000\",\n    \"qqKey\": \"YOUR_QQ_KEY\"\n  },\n  \"crystalBall\": [\n    {\n      \"iconNormal\": \"http://d.app.example/nav/20220302/lockimage/typeIcon/1646185931852.png.webp\",\n      \"deeplink\": \"smartapp://rewardshortvideo/home/info?posId=YOUR_POS_ID_1\",\n      \"name\": \"推荐\",\n      \"iconDef\": \"tab_rec\",\n      \"id\": 1\n    },\n    {\n      \"iconNormal\": \"http://d.app.example/nav/20220304/lockimage/typeIcon/1646361249772.png.webp\",\n      \"deeplink\": \"smartapp://rewardshortvideo/home/info?posId=YOUR_POS_ID_2\",\n      \"name\": \"小视频\",\n      \"iconDef\": \"tab_video\",\n      \"id\": 3\n    },\n    {\n      \"iconNormal\": \"http://d.app.example/nav/20220601/lockimage/typeIcon/1654049810019.png.webp\",\n      \"deeplink\": \"smartapp://rewardshortvideo/home/reward\",\n      \"name\": \"赚金币\",\n      \"id\": 5\n    },\n    {\n      \"iconNormal\": \"http://d.app.example/nav/20220421/lockimage/typeIcon/1650511938728.png.webp\",\n      \"deeplink\": \"smartapp://rewardshortvideo/home/local\",\n      \"name\": \"本地\",\n      \"iconDef\": \"tab_reward\",\n      \"id\": 4\n    }\n  ]\n}";

    private static String TAG = "SerCfgManager";
    private static SerCfgManager INSTANCE = new SerCfgManager();
    /**
     * Makes init run only once per process.
     */
    private boolean mInited = false;// 数据是否已经初始化
    /**
     * Set before a request thread starts and cleared in the main-thread result callback. While it
     * is set, getCfg waits on the running request instead of starting a second one.
     */
    private boolean mIsRequestingCfg = false; // 是否正在请求
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ArrayList<CfgChangedListener> mListeners = new ArrayList<>();
    /**
     * Starts as the parsed default, so reads before init see the fallback rather than the cached
     * or server copy.
     */
    private CfgGetResponse mCfg = CfgGetResponse.parseJson(DEFAULT_CFG);

    private SerCfgManager() {
    }

    /**
     * call() forwards to onResult with 0. The base onResult executes throw null, so an instance
     * whose onResult runs must override it. The second argument is 1 only when getCfg finds no
     * network.
     */
    public static class CfgRequestCallback extends FnRunnable<CfgGetResponse> {

        public void onStart() {
        }

        public void onResult(CfgGetResponse cfg, int isLocalDefault) {
            throw null;
        }

        @Override
        public void call(@Nullable CfgGetResponse cfg) {
            onResult(cfg, 0);
        }

    }

    public interface CfgChangedListener {
        void onCfgChanged(@Nullable CfgGetResponse cfgStatus);

    }

    public static SerCfgManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs on the worker thread and posts the runnable to the main Handler exactly once. It
     * receives the fetched config, a freshly parsed default when the fetch failed and isReturnDef
     * is true, or null otherwise. Only NetException is caught.
     */
    private void requestCfgSync(FnRunnable runnable, boolean isReturnDef) {
        CfgGetResponse cfgGetResponse = null;
        try {
            cfgGetResponse = new ConfigService().get();
        } catch (NetException e) {
            DebugLogUtil.debug(TAG, "reqCfgAsync NetException " + e);
        }
        if (cfgGetResponse != null) {
            // Saved before posting, so the next init can load this copy and use the timestamp to
            // judge whether it is stale.
            PreferenceUtils.putString2("crystal_ball_from_ser", CfgGetResponse.toJsonString(cfgGetResponse));
            PreferenceUtils.putLong2("last_req_crystal_ball_time", System.currentTimeMillis());
            runnable.setArg(cfgGetResponse);
            mHandler.post(runnable);
        } else if (isReturnDef) {
            CfgGetResponse cfgDef = CfgGetResponse.parseJson(DEFAULT_CFG);
            runnable.setArg(cfgDef);
            mHandler.post(runnable);
        } else {
            runnable.setArg(null);
            mHandler.post(runnable);
        }
    }

    private void notifyCfgChanged(CfgGetResponse cfg) {
        // Iterates over a copy because the one-shot listener in getCfg removes itself during
        // onCfgChanged, which would otherwise break iteration of mListeners.
        for (CfgChangedListener l : new ArrayList<>(mListeners)) {
            l.onCfgChanged(cfg);
        }
    }

    private void reqCfgAsync(boolean isReturnDef, FnRunnable<CfgGetResponse> runnable) {
        // Starts a new thread on every call; repeated requests are prevented only by
        // mIsRequestingCfg in the callers.
        new Thread(() -> {
            requestCfgSync(runnable, isReturnDef);
        }).start();
    }

    public void addListener(CfgChangedListener listener) {
        // Null and already-registered listeners are ignored, so each listener is notified at most
        // once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public CfgGetResponse getCfg() {
        return mCfg;
    }

    public void getCfg(@Nullable CfgRequestCallback callback) {
        DebugLogUtil.debug(TAG, "getCfg:" + mCfg + ", mIsRequestingCfg:" + mIsRequestingCfg);
        // A non-default config answers synchronously and starts no request.
        if (mCfg != null && !mCfg.isDefault()) {
            if (callback != null) {
                callback.onResult(mCfg, 0);
            }
        } else if (mIsRequestingCfg) {
            DebugLogUtil.debug(TAG, "getCfg 已经在请求数据");
            if (callback != null) {
                callback.onStart();
            }
            // One-shot listener: it removes itself and passes on mCfg, which stays the earlier
            // config if the running request delivered null.
            addListener(new CfgChangedListener() {
                @Override
                public void onCfgChanged(@Nullable CfgGetResponse cfgStatus) {
                    removeListener(this);
                    if (callback != null) {
                        callback.onResult(cfgStatus, 0);
                    }
                }
            });
        } else {
            if (!NetWorkUtils.isNetworkAvailable(MyApplication.getInstance())) {
                DebugLogUtil.debug(TAG, "getCfg 无网络");
                if (callback != null) {
                    // With no network, no request is made and the callback gets null with 1.
                    callback.onResult(null, 1);
                }
            } else {
                DebugLogUtil.debug(TAG, "getCfg 开始请求...");
                if (callback != null) {
                    callback.onStart();
                }
                mIsRequestingCfg = true;
                // isReturnDef is true, so a failed fetch yields a fresh default, which then
                // replaces mCfg and is passed both to the listeners and to the callback.
                reqCfgAsync(true, new FnRunnable<CfgGetResponse>() {
                    @Override
                    public void call(@Nullable CfgGetResponse cfg) {
                        DebugLogUtil.debug(TAG, "getCfg 请求结束 " + cfg);
                        // Cleared before notifying, so a listener that calls getCfg again does not
                        // wait on a request that has already finished.
                        mIsRequestingCfg = false;
                        if (cfg != null) {
                            mCfg = cfg;
                        }
                        notifyCfgChanged(mCfg);
                        if (callback != null) {
                            callback.onResult(cfg, 0);
                        }
                    }
                });
            }

        }
    }

    public List<String> getUploadAliveList() {
        if (mCfg != null) {
            return mCfg.getCfg().getUpload7DaysAlive();
        }
        return null;
    }

    public void init() {
        if (mInited) {
            return;
        }
        mInited = true;
        String crystalBallStrFromSer = PreferenceUtils.getString2("crystal_ball_from_ser", null);
        long lastReqTime = PreferenceUtils.getLong2("last_req_crystal_ball_time", 0L);
        // needRefresh compares the stored request time with now; when nothing was stored, the
        // value passed is 0.
        boolean needReqData = JsonUtils.needRefresh(lastReqTime, System.currentTimeMillis());
        if (!TextUtils.isEmpty(crystalBallStrFromSer)) {
            CfgGetResponse cfg = CfgGetResponse.parseJson(crystalBallStrFromSer);
            if (cfg != null) {
                mCfg = cfg;
            }
        }
        // Fetches when there is no config, when the stored copy is due for refresh, or when only
        // the default is held.
        if (mCfg == null || needReqData || mCfg.isDefault()) {
            // Without network nothing is fetched and mIsRequestingCfg stays false, so a later
            // getCfg can still start a request.
            if (NetWorkUtils.isNetworkAvailable(MyApplication.getInstance())) {
                mIsRequestingCfg = true;
                DebugLogUtil.debug(TAG, "init 开始请求...");
                // Falls back to a default only when nothing usable was loaded. Otherwise a failed
                // fetch delivers null and the existing mCfg is kept.
                reqCfgAsync(mCfg == null, new FnRunnable<CfgGetResponse>() {
                    @Override
                    public void call(@Nullable CfgGetResponse cfg) {
                        mIsRequestingCfg = false;
                        DebugLogUtil.debug(TAG, "init 请求结束 " + cfg);
                        if (cfg != null) {
                            mCfg = cfg;
                        }
                        notifyCfgChanged(mCfg);
                    }
                });
            }
        }
    }

    public boolean isMinorsModeAutoShow2() {
        // Returns false when no config is held.
        return mCfg != null && mCfg.getCfg().isMinorsModeAutoShow();
    }

    public void removeListener(CfgChangedListener listener) {
        mListeners.remove(listener);
    }
}
