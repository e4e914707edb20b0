/*
 * Typed callback that TaskInfoModel files by the class of its type argument.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.data;

import android.support.annotation.NonNull;

public interface TaskInfoCallback<T> {
    void onTaskInfo(@NonNull T taskInfo);
}
