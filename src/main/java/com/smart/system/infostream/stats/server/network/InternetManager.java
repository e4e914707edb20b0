/*
 * Keeps one process-wide instance, created on the first getInstance call with the Context passed
 * then. Each uploadLog call builds a new LogUploadPostService and returns the result of its
 * postData.
 */
package com.smart.system.infostream.stats.server.network;

import android.content.Context;

import com.smart.system.infostream.common.network.NetException;
import com.smart.system.infostream.stats.server.network.service.LogUploadPostService;

public class InternetManager {
    private static final String TAG = "InternetManager";

    private static InternetManager sInternetManager;

    private Context mContext;

    public InternetManager(Context context) {
        mContext = context;
    }

    public synchronized static InternetManager getInstance(Context context) {
        if (null == sInternetManager) {
            sInternetManager = new InternetManager(context);
        }

        return sInternetManager;
    }

    /**
     * Any NetException from the post reaches the caller. A new service per call means each upload
     * gets its own timestamp and signature.
     */
    public boolean uploadLog(String content) throws NetException {
        return new LogUploadPostService(mContext).postData(content);
    }
}
