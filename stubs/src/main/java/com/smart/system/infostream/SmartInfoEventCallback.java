// Stand-in for the info-stream SDK's host callback: the extras put into every detail page the feed
// opens, small-video play states (act vstart/vpause/vresume/vcomplete/vtermination, contentId,
// vduration and vprogress in seconds) and list-page video completions (ms).
package com.smart.system.infostream;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.Map;

public interface SmartInfoEventCallback {

    @Nullable
    Bundle getExtra();

    void onLpContentStatus(Map<String, Object> params);

    void onVideoPlayComplete(String contentId, long progress, long accTotalPlayTime);
}
