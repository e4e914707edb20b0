// Stand-in for the maker's video-player base view (plays through android.widget.VideoView).
package com.smart.system.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's base video view: plays a SmartDataSource through android.widget.VideoView
 * and reports start, pause, completion and reset to the listener. With save-progress on, the
 * position of an unfinished video is kept for the process and used by the next setUp of its url.
 */
public abstract class SmartAbsVideoView extends FrameLayout {
    private static final Map<String, Long> SAVED_PROGRESS = new HashMap<>();

    protected final VideoView videoView;
    protected OnSmartVideoEventListener listener;
    private SmartDataSource dataSource;
    private boolean saveProgress = true;
    private boolean prepared;

    public SmartAbsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            prepared = true;
            onPlayStateChanged(true);
            if (listener != null) {
                listener.onVideoPlayerRealStart();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            SAVED_PROGRESS.remove(dataSource.getUrl());
            onPlayStateChanged(false);
            if (listener != null) {
                listener.onVideoPlayerAutoComplete(true, videoView.getDuration());
            }
        });
    }

    /** Shows or hides the view's own controls for the play state. */
    protected abstract void onPlayStateChanged(boolean playing);

    public void setOnSmartVideoEventListener(OnSmartVideoEventListener listener) {
        this.listener = listener;
    }

    public void setSaveProgress(boolean saveProgress) {
        this.saveProgress = saveProgress;
    }

    public void setUp(SmartDataSource dataSource) {
        this.dataSource = dataSource;
        Long saved = SAVED_PROGRESS.get(dataSource.getUrl());
        if (saveProgress && dataSource.getPlayPosition() == 0 && saved != null) {
            dataSource.setPlayPosition(saved);
        }
    }

    public void startVideo() {
        prepared = false;
        videoView.setVideoURI(Uri.parse(dataSource.getUrl()));
        videoView.seekTo((int) dataSource.getPlayPosition());
        videoView.start();
    }

    protected void pauseVideo() {
        videoView.pause();
        onPlayStateChanged(false);
        if (listener != null) {
            listener.onVideoPlayerPaused();
        }
    }

    protected void resumeVideo() {
        videoView.start();
        onPlayStateChanged(true);
    }

    /** In ms; before playback starts, the position it will start from. */
    public long getCurrentPositionWhenPlaying() {
        if (prepared) {
            return videoView.getCurrentPosition();
        }
        return dataSource == null ? 0 : dataSource.getPlayPosition();
    }

    public static void releaseVideo(SmartAbsVideoView view) {
        if (view == null || view.dataSource == null) {
            return;
        }
        long duration = view.prepared ? view.videoView.getDuration() : 0;
        long position = view.getCurrentPositionWhenPlaying();
        if (view.saveProgress && position > 0 && position < duration) {
            SAVED_PROGRESS.put(view.dataSource.getUrl(), position);
        }
        view.videoView.stopPlayback();
        view.prepared = false;
        if (view.listener != null) {
            view.listener.onVideoPlayerReset(true, duration);
        }
    }
}
