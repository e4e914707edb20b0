/*
 * Contract for sending install, activation and day 1–7 activation reports, each returning an
 * UploadResult; isSupportedVersion says whether an implementation fits a version.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis.uploadactive;

import android.support.annotation.IntRange;

import com.smart.app.jijia.xin.RewardShortVideo.analysis.UniqueId;

public interface IUploadBehavior {
    boolean isSupportedVersion(long targetVersion);
    UploadResult uploadInstallActive(UniqueId uniqueId);
    UploadResult uploadActive(UniqueId uniqueId);
    UploadResult uploadActiveByDay(@IntRange(from = 1, to = 7) int dayOfLife, UniqueId uniqueId);
}
