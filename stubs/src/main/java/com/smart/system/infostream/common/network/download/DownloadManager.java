// Stand-in for the info-stream SDK's downloader: fetches image bytes through RequestApi.
package com.smart.system.infostream.common.network.download;

import android.content.Context;
import android.net.ConnectivityManager;

import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.network.NetException;
import com.smart.system.infostream.common.network.request.RequestApi;
import com.smart.system.infostream.common.network.utils.NetWorkUtils;

public class DownloadManager {

    private static DownloadManager sInstance;
    private final Context mContext;

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    /**
     * Returns the bytes, or null on failure or, when wifiOnly is set, off Wi-Fi.
     */
    public byte[] downloadBitmap(String url, boolean wifiOnly) {
        if (wifiOnly && NetWorkUtils.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        try {
            return RequestApi.getInstance(mContext).requestGetBytes(url);
        } catch (NetException e) {
            DebugLogUtil.e("DownloadManager", "downloadBitmap " + e);
            return null;
        }
    }
}
