/*
 * Decides how playback starts once PermissionChecker finishes its check: it either plays at once
 * or parks a PermissionResumeTask on the activity. That task runs after the storage permission
 * result arrives. It holds every argument playback needs, so the deferred path plays the same
 * video.
 */
package com.smart.app.jijia.market.video.activity;

import android.net.Uri;

import com.smart.app.jijia.market.video.PermissionChecker;

class PlaybackStartCallback implements PermissionChecker.PermissionCallback {
    final VideoPlayerActivity activity;
    final Uri uri;
    final String title;
    final long position;
    final String caller;

    PlaybackStartCallback(VideoPlayerActivity activity, Uri uri, String title, long position, String caller) {
        this.activity = activity;
        this.uri = uri;
        this.title = title;
        this.position = position;
        this.caller = caller;
    }

    @Override
    public void onStorageChecked(boolean isGranted) {
        // 发起了权限请求时，等权限结果返回后再播放
        if (activity.requestStoragePermission()) {
            // Playback waits here. onRequestPermissionsResult runs this task for request code 1001
            // whatever the grant results are.
            activity.pendingPermissionAction = new PermissionResumeTask(this);
        } else {
            activity.playVideo(uri.toString(), title, position);
            activity.reportLocalPlay(caller);
        }
    }

    @Override
    public void onLoadFailed(String errMsg) {

    }
}
