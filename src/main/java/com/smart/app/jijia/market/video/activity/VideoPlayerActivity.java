/*
 * Plays a single video given by the launching intent's data URI in an on-page player without
 * fullscreen. onCreate gathers the uri, title, caller and any saved position. It hands them to
 * PermissionChecker through a PlaybackStartCallback, so playback starts only from that callback.
 * If the callback launches a storage permission request, it stores a PermissionResumeTask in
 * pendingPermissionAction. onRequestPermissionsResult runs that task once and clears it. The play
 * position survives recreation through onSaveInstanceState, and the player is released in
 * onDestroy.
 */
package com.smart.app.jijia.market.video.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.MyApplication;
import com.smart.app.jijia.market.video.PermissionChecker;
import com.smart.app.jijia.market.video.PrefUtil;
import com.smart.app.jijia.market.video.analysis.DataMap;
import com.smart.app.jijia.market.video.analysis.EventReporter;
import com.smart.app.jijia.market.video.utils.DimenUtil;
import com.smart.system.infostream.R;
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
     * Package-visible so PlaybackStartCallback can set it. It is null when no permission request
     * is outstanding.
     */
    Runnable pendingPermissionAction;

    /**
     * Overwritten in onCreate from EXTRA_FINISH_ON_COMPLETION, which also defaults to true when
     * the extra is absent.
     */
    private boolean finishOnCompletion = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DimenUtil.setBarColors(this, 0xFF000000, 0xFF000000, false);
        setContentView(R.layout.activity_video_player);

        // The view id comes from the app's R class, while the layout comes from the infostream R
        // class.
        videoView = findViewById(com.smart.app.jijia.xin.RewardShortVideo.R.id.videoView);
        videoView.setOnSmartVideoEventListener(eventListener);
        videoView.setSaveProgress(false);
        videoView.setSupportFullscreen(false);
        videoView.setShowBack(true);

        // Restores the position written by onSaveInstanceState when the activity is recreated. A
        // first launch starts at 0.
        long playPosition = savedInstanceState != null ? savedInstanceState.getLong("play_position", 0) : 0;
        Intent intent = getIntent();
        Uri uri = getIntent().getData();
        finishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        String title = intent.getStringExtra("android.intent.extra.title");
        String caller = intent.getStringExtra("caller");

        DebugLogUtil.debug(TAG, "onCreate intent:" + intent.toUri(0));

        // Nothing plays here. playVideo is reached only through the callback's onStorageChecked or
        // the deferred task.
        PermissionChecker.check(this, new PlaybackStartCallback(this, uri, title, playPosition, caller));
    }

    /**
     * 处理播放器事件
     * <p>
     * 视频播放完成时，若 finishOnCompletion 为 true 则关闭视频播放界面。
     */
    private OnSmartVideoEventListener eventListener = new OnSmartVideoEventListener() {
        @Override
        public void onVideoPlayerReset(boolean isExit, long position) {

        }

        @Override
        public void onVideoPlayerPaused() {

        }

        @Override
        public void onVideoPlayerRealStart() {

        }

        @Override
        public void onVideoPlayerAutoComplete(boolean isExit, long position) {
            // When the extra is false, the page stays open after the video ends.
            if (finishOnCompletion) {
                finish();
            }
        }

        @Override
        public boolean backPress() {
            // 点击播放视频的返回按钮时，关闭当前播放的页面
            finish();
            // Returning true marks the back action as handled by this listener.
            return true;
        }

        @Override
        public boolean onClickStart() {
            return false;
        }
    };


    /**
     * 请求存储权限
     * <p>
     * 检查存储写权限。如果未授予，则发起权限请求并记录请求时间。
     *
     * @return 返回一个布尔值，true 表示已发起权限请求，false 表示权限已授予、无需请求。
     */
    final boolean requestStoragePermission() {
        DebugLogUtil.debug(TAG, "checkPermission start VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        List<String> permissionList = new ArrayList<>(); // 期望的权限列表
        boolean hasPermission;

        // 检查存储写权限是否已授予
        hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        DebugLogUtil.debug(TAG, "checkPermission WRITE_EXTERNAL_STORAGE granted:" + hasPermission);
        // 如果存储写权限未授予，则将其添加到权限请求列表中
        if (!hasPermission) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 格式化并处理权限请求列表
        if (!permissionList.isEmpty()) {
            // 记录请求权限的时间
            long time = System.currentTimeMillis();
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions); // 将List转换为数组以兼容API

            DebugLogUtil.debug(TAG, "checkPermission requestPermissions permissions:" + permissions);
            // 向Activity请求权限
            boolean requested = true;
            try {
                // Request code 1001 must match the check in onRequestPermissionsResult, or the
                // pending playback never runs.
                ActivityCompat.requestPermissions(this, permissions, 1001);
            } catch (ActivityNotFoundException e) {
                // Reporting false here makes the callback play immediately instead of waiting for
                // a result that will not come.
                requested = false;
            }
            // 保存权限请求时间
            PrefUtil.putLong("last_req_permissions_time", time);
            DebugLogUtil.debug(TAG, "checkPermission end");
            return requested;
        }
        // Permission already granted: no request is made and the caller plays at once.
        return false;
    }

    final void playVideo(String path, String title, long position) {
        // The saved or default position is carried in the data source, so startVideo resumes from
        // it.
        SmartDataSource dataSource = new SmartDataSource(path, title)
                .setPlayPosition(position);
        videoView.setUp(dataSource);
        videoView.startVideo();
    }

    /**
     * 上报本地视频播放行为
     * 该方法用于记录和上报本地视频播放的相关信息，包括调用来源、屏幕方向等
     *
     * @param caller 调用者标识，如果为空或空字符串则默认为"unknown"
     */
    final void reportLocalPlay(String caller) {
        Configuration configuration = getResources().getConfiguration();
        MyApplication application = MyApplication.getInstance();
        DataMap dataMap = DataMap.create();
        // Both null and "" are reported as "unknown".
        dataMap.put("caller", TextUtils.isEmpty(caller)? "unknown" : caller);
        // Any orientation other than portrait, including undefined, is reported as landscape.
        dataMap.put("orientation", configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
        EventReporter.onEvent(application, "play_local_video", dataMap);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLogUtil.debug(TAG, "onConfigurationChanged newConfig:" + newConfig);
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
    protected void onDestroy() {
        super.onDestroy();
        DebugLogUtil.debug(TAG, "onDestroy");

        // Frees the player's resources when the page goes away, whether playback finished, back
        // was pressed or the activity was destroyed.
        SmartAbsVideoView.releaseVideo(videoView);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLogUtil.debug(TAG, "onSaveInstanceState");
        // Read by onCreate as play_position on recreation, so playback resumes near where it
        // stopped.
        outState.putLong("play_position", videoView.getCurrentPositionWhenPlaying());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DebugLogUtil.debug(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ", permissions:" + permissions + ", grantResults:" + grantResults);
        // Results for other request codes leave any pending action untouched.
        if (requestCode == 1001) {
            if (pendingPermissionAction != null) {
                // Runs whether the permissions were granted or denied. It is cleared afterwards,
                // so a repeated result does not replay the video.
                pendingPermissionAction.run();
                pendingPermissionAction = null;
            }
        }
    }
}
