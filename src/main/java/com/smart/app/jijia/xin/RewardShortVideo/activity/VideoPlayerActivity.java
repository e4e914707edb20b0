/*
 * Plays one video, given as the intent's data URI, in a SmartVideoView. onCreate sets up the view,
 * restores any saved position, then asks UserAuthManager to check authorization.
 * AuthResultListener either starts playback at once or, when a storage permission request is
 * issued, parks a PlayAfterPermissionRunnable that onRequestPermissionsResult runs once. Playback
 * and a play_local_video analytics event are triggered together on both paths. The activity
 * finishes on back press and, unless the intent disables it, when the video completes.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.UserAuthManager;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.system.videoplayer.AbsSmartVideoEventListener;
import com.smart.system.videoplayer.OnSmartVideoEventListener;
import com.smart.system.videoplayer.SmartAbsVideoView;
import com.smart.system.videoplayer.SmartDataSource;
import com.smart.system.videoplayer.SmartVideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends BaseActivity {
    private static String TAG = "VideoPlayerActivity";
    private SmartVideoView videoView;
    /**
     * Read from the intent in onCreate, defaulting to true; decides whether auto-completion closes
     * the activity.
     */
    private boolean finishOnCompletion = true;

    private OnSmartVideoEventListener videoEventListener = new AbsSmartVideoEventListener() {
        @Override
        public boolean backPress() {
            finish();
            return true;
        }

        @Override
        public boolean onClickStart() {
            return false;
        }

        @Override
        public boolean onClickRelation() {
            return false;
        }

        @Override
        public void onVideoPlayerReset(boolean isFormSource, long videoDuration) {

        }

        @Override
        public void onVideoPlayerRealStart() {

        }

        @Override
        public void onVideoPlayerPaused() {

        }

        @Override
        public void onVideoPlayerAutoComplete(boolean isFormSource, long videoDuration) {
            // With the intent's EXTRA_FINISH_ON_COMPLETION set to false, the activity stays open
            // after the video ends.
            if (finishOnCompletion) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this, Color.BLACK, Color.BLACK, false);

        setContentView(R.layout.activity_video_player);
        videoView = findViewById(R.id.videoView);
        videoView.setOnSmartVideoEventListener(videoEventListener);
        videoView.setSaveProgress(false);
        videoView.setSupportFullscreen(false);
        videoView.setShowBack(true);

        // Zero on a fresh start; after a recreation it is the position written by
        // onSaveInstanceState under play_position.
        long playPosition = 0;
        if (savedInstanceState != null) {
            playPosition = savedInstanceState.getLong("play_position", 0);
        }

        Intent intent = getIntent();
        final Uri uri = getIntent().getData();
        // Uses the standard MediaStore extra, so callers that build playback intents the platform
        // way can keep the player open.
        finishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        String title = intent.getStringExtra("android.intent.extra.title");
        String caller = intent.getStringExtra("caller");
        DebugLogUtil.debug(TAG, "onCreate intent:" + intent.toUri(0));
        final long finalPlayPosition = playPosition;
        // Playback is deferred until the auth check answers; the listener carries everything
        // playVideo and the analytics event need.
        AuthResultListener authResultListener = new AuthResultListener(this, uri, title, finalPlayPosition, caller);
        UserAuthManager.checkAuth(this, authResultListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLogUtil.debug(TAG, "onSaveInstanceState");
        // Saved so the position survives recreation and becomes the start position of the data
        // source built in playVideo.
        outState.putLong("play_position", videoView.getCurrentPositionWhenPlaying());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogUtil.debug(TAG, "onDestroy");
        // Releases the player held by this view once the activity goes away.
        SmartAbsVideoView.releaseVideo(videoView);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLogUtil.debug(TAG, "onConfigurationChanged newConfig:" + newConfig);
    }

    /**
     * Set only when a permission request was issued; consumed and cleared by
     * onRequestPermissionsResult, so it runs at most once per request.
     */
    Runnable pendingPermissionAction;

    /**
     * Returns true only when a request was actually issued, which happens when write storage is
     * not granted; in that case read and write are both requested with code 1001. Already granted
     * returns false, as does a request that throws ActivityNotFoundException, and either false
     * tells the caller to play immediately.
     */
    final boolean requestStoragePermission() {
        DebugLogUtil.debug(TAG, "checkPermission start VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        List<String> permissions = new ArrayList<>();
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        DebugLogUtil.debug(TAG, "checkPermission WRITE_EXTERNAL_STORAGE granted:" + granted);
        if (!granted) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {

            long now = System.currentTimeMillis();

            String[] permissionsArr = new String[permissions.size()];
            permissions.toArray(permissionsArr);
            DebugLogUtil.debug(TAG, "checkPermission requestPermissions permissions:" + permissionsArr);
            // 申请存储权限
            boolean requested = true;
            try {
                ActivityCompat.requestPermissions(this, permissionsArr, 1001);
            } catch (ActivityNotFoundException e) {
                requested = false;
            }
            // The request time is recorded whether or not the request call succeeded.
            PreferenceUtils.putLong2("last_req_permissions_time", now);
            DebugLogUtil.debug(TAG, "checkPermission end");
            return requested;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DebugLogUtil.debug(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ", permissions:" + permissions + ", grantResults:" + grantResults);
        switch (requestCode) {
            // Runs the parked playback regardless of grantResults, so a denial still plays the
            // video.
            case 1001:
                if (pendingPermissionAction != null) {
                    pendingPermissionAction.run();
                    pendingPermissionAction = null;
                }
                break;
        }
    }

    /**
     * Static class holding an explicit activity reference plus the playback arguments captured in
     * onCreate, so the deferred runnable can replay them later.
     */
    static class AuthResultListener implements UserAuthManager.OnAuthListener {
        final VideoPlayerActivity activity;
        final Uri uri;
        final String title;
        final long playPosition;
        final String caller;

        AuthResultListener(VideoPlayerActivity activity, Uri uri, String title, long playPosition, String caller) {
            this.activity = activity;
            this.uri = uri;
            this.title = title;
            this.playPosition = playPosition;
            this.caller = caller;
        }

        @Override
        public void onPureMode(boolean pureMode) {

        }

        @Override
        public void onAuthorized(boolean authed) {
            // 需要申请权限时，等权限结果回调后再播放
            if (activity.requestStoragePermission()) {
                activity.pendingPermissionAction = new PlayAfterPermissionRunnable(this);
            } else {
                // False covers both an already granted permission and a request that could not be
                // made, so playback starts at once in either case.
                activity.playVideo(uri.toString(), title, playPosition);
                activity.reportLocalVideoPlay(caller);
            }
        }

        @Override
        public void onFail(String tag) {

        }

        static class PlayAfterPermissionRunnable implements  Runnable {
            final AuthResultListener authResultListener;

            PlayAfterPermissionRunnable(AuthResultListener authResultListener) {
                this.authResultListener = authResultListener;
            }

            @Override
            public void run() {
                // Same two steps as the immediate path in onAuthorized, replayed from the stored
                // listener fields.
                AuthResultListener it = authResultListener;
                it.activity.playVideo(it.uri.toString(), it.title, it.playPosition);
                it.activity.reportLocalVideoPlay(it.caller);
            }
        }
    }

    final void playVideo(String videoPath, String title, long playPosition) {
        // Built from the URI string and title, with the restored position as the start point, then
        // set up and started in that order.
        SmartDataSource dataSource = new SmartDataSource(videoPath, title).setPlayPosition(playPosition);
        videoView.setUp(dataSource);
        videoView.startVideo();
    }

    final void reportLocalVideoPlay(String caller) {
        Configuration config = getResources().getConfiguration();
        // An empty or null caller is reported as unknown. Any orientation other than portrait is
        // reported as landscape, so ORIENTATION_LANDSCAPE and ORIENTATION_UNDEFINED both give
        // landscape.
        EventTracker.onEvent(MyApplication.getInstance(), "play_local_video", DataMap.get()
                .append("caller", TextUtils.isEmpty(caller) ? "unknown" : caller)
                .append("orientation", config.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape")
        );
    }
}
