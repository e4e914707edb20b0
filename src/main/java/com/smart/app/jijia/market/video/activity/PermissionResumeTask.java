/*
 * Deferred playback step that plays the callback's stored uri, title and position on its activity,
 * then reports the local play.
 */
package com.smart.app.jijia.market.video.activity;

class PermissionResumeTask implements Runnable {
    final PlaybackStartCallback callback;

    PermissionResumeTask(PlaybackStartCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.playVideo(callback.uri.toString(), callback.title, callback.position);
        callback.activity.reportLocalPlay(callback.caller);
    }
}
