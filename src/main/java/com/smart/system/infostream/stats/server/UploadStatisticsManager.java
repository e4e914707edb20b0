/*
 * Process-wide singleton that decides when stored statistics are uploaded. Network-available,
 * display-state 1 and lose-focus callbacks, like direct calls, all go through uploadLogs. init
 * registers the manager with the network and display managers once and can store the app secret;
 * deinit removes both registrations. uploadLogs compares the current time with the last upload
 * time kept in InfoStreamPreferences, so frequent triggers cause at most one upload request per
 * interval.
 */
package com.smart.system.infostream.stats.server;

import android.content.Context;
import android.text.TextUtils;

import com.smart.system.infostream.InfoStreamPreferences;
import com.smart.system.infostream.common.data.DataCache;
import com.smart.system.infostream.common.event.DisplayChangeManager;
import com.smart.system.infostream.common.event.NetworkChangeListener;
import com.smart.system.infostream.common.event.NetworkChangeManager;
import com.smart.system.infostream.common.network.utils.NetWorkUtils;

/***
 * 上报日志统计管理类
 * <p>
 * 本类有防重复执行的操作，请放心调用任何方法<p/>
 * 仅且需要：<p/>
 * 1.先初始化好{@link #init(String)}，<p/>
 * 2.设置上报日志间隔周期{@link #setUploadLogInterval(long)}，不设置的，默认 7200000 = 1 * 60 * 60 * 2 * 1000 = 2h<p/>
 * 3.宿主调用{@link #setAppSecret(String)}，<p/>
 * <p>
 * 4.宿主调用{@link #setHostVersion(String)}<p/>
 * 5.当离开时，调用{@link #deinit()} <p/>
 * 6.宿主自行调用{@link #uploadLogs()} <p/>
 * 则本类会自行处理上报日志的操作
 */
public final class UploadStatisticsManager implements
        NetworkChangeListener, DisplayChangeManager.DisplayChangeListener {

    private final static String TAG = "UploadStatisticsManager";

    /**
     * Created by the first getInstance call, which fixes the context for good; contexts passed to
     * later calls are ignored.
     */
    private static UploadStatisticsManager sUploadStatisticsManager;
    private Context mContext;
    /**
     * Set on the first init; later init calls return true without registering the listeners again
     * or storing a secret.
     */
    private boolean mIsInited = false;
    /**
     * -1 means not set; any value at or below zero makes uploadLogs fall back to the two-hour
     * default.
     */
    private long uploadLogInterval = -1;
    private UploadStatisticsManager(Context ctx) {
        mContext = ctx;
    }

    public static UploadStatisticsManager getInstance(Context ctx) {
        if (sUploadStatisticsManager == null) {
            synchronized (UploadStatisticsManager.class) {
                if (sUploadStatisticsManager == null) {
                    sUploadStatisticsManager = new UploadStatisticsManager(ctx);
                }
            }
        }
        return sUploadStatisticsManager;
    }

    /***
     * 设置宿主版本名称
     */
    public static void setHostVersion(String hostVersion) {
        DataCache.setVersionName(hostVersion);
    }

    @Override
    public void onDisplayStateChange(int state) {
        // Only display state 1 starts an upload attempt; other states are ignored.
        if (state == 1) {
            uploadLogs();
        }
    }

    public void onLoseFocus() {
        uploadLogs();
    }

    /***
     * 反初始
     */
    public void deinit() {
        // Exceptions from either manager are printed and swallowed, so deinit never throws.
        try {
            NetworkChangeManager.getInstance().removeNetworkChangeListener(this);
            DisplayChangeManager.getInstance(mContext).removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getUploadLogInterval() {
        return uploadLogInterval;
    }

    /***
     *
     * @param uploadLogInterval 单位毫秒
     */
    public void setUploadLogInterval(long uploadLogInterval) {
        this.uploadLogInterval = uploadLogInterval;
    }

    /***
     * 初始化
     */
    public boolean init(String appSecret) {
        if (mIsInited) {
            return true;
        }
        mIsInited = true;
        NetworkChangeManager.getInstance().addNetworkChangeListener(this);
        DisplayChangeManager.getInstance(mContext).addListener(this);
        // A null or empty secret leaves any previously stored secret unchanged.
        if (!TextUtils.isEmpty(appSecret)) {
            setAppSecret(appSecret);
        }
        return true;
    }

    @Override
    public void onNetworkStateChange(Context context, boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            uploadLogs();
        }
    }

    /***
     * 设置统计密钥
     */
    public void setAppSecret(String appSecret) {
        DataCache.setNetSecret(appSecret);
    }

    /***
     * 上传日志统计<p>
     * 有网络且距上次上传超过设置的周期才会去发请求，可以频繁调用
     */
    public void uploadLogs() {
        // Without a network nothing is requested and the last upload time stays as it was, so a
        // later network-available callback can try again.
        boolean hasNet = NetWorkUtils.isNetworkAvailable(mContext);
        if (!hasNet) {
            return;
        }
        if (getUploadLogInterval() > 0) {
            // Math.abs also throttles when the stored time is ahead of the clock: with a one-hour
            // interval, a last time 30 minutes in the future still returns early.
            if (Math.abs(System.currentTimeMillis() - InfoStreamPreferences.getInstance(mContext).getLastUploadLogTime())
                    < getUploadLogInterval()) {
                return;
            }
        } else {
            // 1000 * 60 * 60 * 2 = 7,200,000 ms, the two-hour default.
            if (Math.abs(System.currentTimeMillis() - InfoStreamPreferences.getInstance(mContext).getLastUploadLogTime())
                    < (1000 * 60 * 60 * 2)) {
                return;
            }
        }
        HKAgent.uploadAllLog(mContext);
        // The time is recorded as soon as the upload is requested, before the worker finishes, so
        // a failed upload is not tried again here until the interval has passed.
        InfoStreamPreferences.getInstance(mContext).setLastUploadLogTime(System.currentTimeMillis());
    }
}
