/*
 * Sends activity reports by building an UploadActiveService from a numeric type and the caller's
 * UniqueId, then turning its post() reply into an UploadResult. Each public upload method only
 * picks the type: install 101, activation 1, and day N of life N+1. Every report kind therefore
 * shares one request and error path.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis.uploadactive;

import android.support.annotation.IntRange;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.UniqueId;
import com.smart.app.jijia.xin.RewardShortVideo.network.BaseService;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.UploadActiveService;

public class UploadActiveUtils2 implements IUploadBehavior {

    @Override
    public UploadResult uploadInstallActive(UniqueId uniqueId) {
        return requestUploadActive(uniqueId, 101);
    }

    @Override
    public UploadResult uploadActive(UniqueId uniqueId) {
        return requestUploadActive(uniqueId, 1);
    }

    @Override
    public UploadResult uploadActiveByDay(@IntRange(from = 1, to = 7) int dayOfLife, UniqueId uniqueId) {
        return requestUploadActive(uniqueId, toServiceType(dayOfLife));
    }

    /**
     * Day 1..7 maps to type 2..8, so day 3 gives 4; a day outside the annotated range yields 0,
     * and that request is still sent.
     */
    private int toServiceType(@IntRange(from = 1, to = 7) int dayOfLife) {
        switch (dayOfLife) {
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 5: return 6;
            case 6: return 7;
            case 7: return 8;
            default: return 0;
        }
    }

    @Override
    public boolean isSupportedVersion(long targetVersion) {
        // Versions at or above this threshold are supported; any lower value returns false.
        return targetVersion >= 10301002;
    }

    private UploadResult requestUploadActive(UniqueId uniqueId, int type) {
        boolean success = false;
        int retCode = 0;
        int errorCode = 0;
        BaseService<Integer> service = new UploadActiveService(type, uniqueId);
        try {
            Integer code = service.post(); // null for an answer without a code
            // A null reply code counts as -1, the same retCode a NetException sets; only the
            // exception path fills errorCode.
            retCode = code == null ? -1 : code;
        } catch (NetException e) {
            retCode = -1;
            errorCode = e.getErrorCode();
            DebugLogUtil.debug("UploadActiveUtils", "reqUploadActiveApi NetException:" + e.toString());
        }
        // Success means exactly retCode 0.
        if (retCode == 0) {
            success = true;
        }
        return new UploadResult(success, retCode, errorCode);
    }
}
