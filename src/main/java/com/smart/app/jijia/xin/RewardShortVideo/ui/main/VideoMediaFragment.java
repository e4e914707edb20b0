/*
 * Shows the device's local video files in a two-column grid and opens the tapped one in
 * VideoPlayerActivity. A refresh needs storage permission: refreshVideos runs the VideoMediaLoader
 * query on a new thread and posts the result through a main-looper Handler, where it either fills
 * the adapter or shows the empty-state panel with a message. Without permission, the panel shows a
 * prompt; tapping it, or the page becoming visible, requests the permission while an explanation
 * banner is shown, and the banner is removed once the result arrives. Refreshes happen on view
 * creation, on resume after a pause, on a granted result, or are deferred to the next time the
 * page becomes visible.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.activity.VideoPlayerActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.BaseFragment;
import com.smart.app.jijia.xin.RewardShortVideo.ui.adapter.VideoMediaRvAdapter;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.app.jijia.xin.RewardShortVideo.widget.SpacesItemDecoration;
import com.smart.system.commonlib.DensityUtils;
import com.smart.system.commonlib.media.VideoMedia;
import com.smart.system.commonlib.media.VideoMediaLoader;

import java.util.List;

public class VideoMediaFragment extends BaseFragment {
    /**
     * Both permissions are requested together, but hasPermissionsGranted checks only the write
     * permission and onRequestPermissionsResult looks only at the first result, which is also the
     * write permission.
     */
    private static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Matched in onRequestPermissionsResult; results carrying any other code are ignored there.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 0x7D1;

    /**
     * Inflated once and returned by every later onCreateView, so the view lookups below also run
     * only once.
     */
    private View mRootView;

    private FrameLayout mContentView;
    /**
     * The explanation banner while a permission request is pending, null otherwise; show and hide
     * test this field so the banner is never added twice or removed when absent.
     */
    private View mReqPermissionTipsView;

    private VideoMediaRvAdapter mRecycleViewAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Set in onPause and cleared in onResume, so the first onResume after creation skips the
     * refresh that onViewCreated has already started.
     */
    private boolean mIsPaused = false;

    private ViewGroup mVpNoVideo;
    private TextView mTvErrorMsg;

    /**
     * True from the start of a background query until its result has been applied on the main
     * thread; refreshVideos calls made in between return without queuing anything.
     */
    private boolean mIsRefreshing = false;

    //用于是否需要在用户可见时自动加载
    private boolean mPendingRefreshWhenUserVisible = false;

    /**
     * Bound to the main looper so that getVideoList hands its result back to the UI thread before
     * the adapter and views are touched.
     */
    private Handler mH = new Handler(Looper.getMainLooper());

    public static VideoMediaFragment newInstance() {
        VideoMediaFragment fragment = new VideoMediaFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if(mRootView == null){
            mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_media, null, false);
            mContentView = mRootView.findViewById(R.id.content);
            mRecyclerView = mRootView.findViewById(R.id.videoRecyclerView);
            mVpNoVideo = mRootView.findViewById(R.id.vp_no_video);
            mTvErrorMsg = mRootView.findViewById(R.id.tv_error_msg);
            // Only the empty-state panel takes clicks; its listener requests permission when it is
            // missing and does nothing otherwise.
            mVpNoVideo.setOnClickListener(mOnClickListener);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化RecycleView (once: the root view and its RecyclerView are reused)
        if (mRecycleViewAdapter == null) {
            initRecycleView();
        }

        // With permission the list loads at once; without it, only the prompt text is shown, and
        // the actual request waits for visibility or a tap on the panel.
        boolean isGranted = hasPermissionsGranted();
        DebugLogUtil.debug(LOG_TAG, "onViewCreated granted:" + isGranted);

        if (isGranted) {
            refreshVideos();
        } else {
            showContentView(false, "点击获取读取存储器权限");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With permission, a refresh happens only if onResume left one pending, and the flag is
        // cleared first so it runs once; without permission, every change to visible asks again,
        // but only while the fragment is attached to a host.
        if (isVisibleToUser) {
            boolean isGranted = hasPermissionsGranted();
            DebugLogUtil.debug(LOG_TAG, "setUserVisibleHint granted:" + isGranted);
            if (isGranted) {
                if (mPendingRefreshWhenUserVisible) {
                    mPendingRefreshWhenUserVisible = false;
                    refreshVideos();
                }
            } else {
                if (isAdded() && !isDetached()) {
                    requestPermissions();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
        // A pause cancels a deferred refresh; the next onResume sets it again if the page is still
        // hidden at that point.
        mPendingRefreshWhenUserVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: paused and then resumed while visible refreshes at once if permission is held;
        // resumed while hidden sets the pending flag, and a later setUserVisibleHint(true)
        // performs the refresh.
        if (mIsPaused) {
            mIsPaused = false;
            if (mIsVisibleToUser) {
                if (hasPermissionsGranted()) {
                    refreshVideos();
                }
            } else {
                mPendingRefreshWhenUserVisible = true;
            }
        }
    }

    private void refreshVideos() {
        // A second call during a running query returns here, and the screen shows the result of
        // the query already in flight.
        if (mIsRefreshing) {
            DebugLogUtil.debug(LOG_TAG, "refreshVideos mIsRefreshing return");
            return;
        }

        DebugLogUtil.debug(LOG_TAG,"refreshVideos ==start==");
        mIsRefreshing = true;
        getVideoList(new FnRunnable<List<VideoMedia>>() {
            @Override
            public void call(@Nullable List<VideoMedia> datas) {
                DebugLogUtil.debug(LOG_TAG,"onViewCreated video list:" + datas);
                // Any list that JsonUtils.isEmpty rejects swaps the grid for the panel with the
                // no-videos message.
                if (!JsonUtils.isEmpty(datas)) {
                    showContentView(true, null);
                    mRecycleViewAdapter.setData(datas);
                } else {
                    showContentView(false, "没有视频文件哦");
                }
                // Reset on the main thread inside the posted callback, the same thread that reads
                // it in refreshVideos.
                mIsRefreshing = false;
                DebugLogUtil.debug(LOG_TAG,"refreshVideos ==end==");

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // The banner goes away whatever the outcome; only a granted first entry triggers a
                // load, and on denial the prompt panel remains so the user can tap it to ask
                // again.
                hideReqPermissionTips();
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshVideos();
                }
                break;
        }
    }

    private void hideReqPermissionTips() {
        if (mReqPermissionTipsView != null) {
            // Clearing the field as well lets the next showReqPermissionTips inflate a fresh
            // banner.
            mContentView.removeView(mReqPermissionTipsView);
            mReqPermissionTipsView = null;
        }
    }

    private void showReqPermissionTips() {
        if (mReqPermissionTipsView == null) {
            // With attachToRoot true, inflate returns mContentView itself, so the banner and its
            // text views are found by id inside that container.
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_req_permission_tips, mContentView, true);

            mReqPermissionTipsView = view.findViewById(R.id.v_req_permission_tips);

            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mReqPermissionTipsView.getLayoutParams();
            // 20dp converted to pixels for the current display density.
            marginLayoutParams.topMargin = DensityUtils.dp2px(getContext(), 20);
            mReqPermissionTipsView.setLayoutParams(marginLayoutParams);

            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvPermName = view.findViewById(R.id.tv_perm_name);
            String permName = "手机存储权限使用说明";
            tvPermName.setText(permName);
            tvTitle.setText("当您需要使用播放本地视频时，我们读取您设备上的本地视频媒体文件");
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When permission is already held, a tap on the panel, such as in the no-videos state,
            // has no effect.
            if (view == mVpNoVideo) {
                if (!hasPermissionsGranted()) {
                    requestPermissions();
                }
            }
        }
    };

    /**
     * true shows the grid and hides the panel, ignoring msg (callers pass null); false hides the
     * grid and shows the panel with msg as its text.
     */
    private void showContentView(boolean showVideos, String msg) {
        if (showVideos) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mVpNoVideo.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mVpNoVideo.setVisibility(View.VISIBLE);
            mTvErrorMsg.setText(msg);
        }
    }

    private void requestPermissions() {
        // The banner goes up before the system dialog, and if starting the request throws
        // ActivityNotFoundException it is taken down again so it does not stay on screen.
        showReqPermissionTips();
        try {
            requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            hideReqPermissionTips();
        }
    }

    private void initRecycleView() {
        // Two columns; the decoration receives the 8dp spacing in pixels along with the same span
        // count of 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        int space = StatusBarHelper.dp2px(getContext(), 8); //8dp
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(space, 2));

        mRecycleViewAdapter = new VideoMediaRvAdapter(getContext());
        mRecyclerView.setAdapter(mRecycleViewAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        // A tap opens the tapped item's VideoMedia in the player.
        mRecycleViewAdapter.setOnItemClickListener(new VideoMediaRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, VideoMedia videoMedia) {
                DebugLogUtil.debug(LOG_TAG, "onItemClick position:" + position + ", videoMedia:" + videoMedia);
                startVideoPlayerActivity(videoMedia);
            }
        });
    }

    private void startVideoPlayerActivity(VideoMedia videoInfo) {
        Uri uri = Uri.parse("file://" + videoInfo.getPath());
        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
        intent.setDataAndType(uri, "video/*");
        intent.putExtra("android.intent.extra.title", videoInfo.getTitle());
        intent.putExtra("android.intent.extra.finishOnCompletion", true);
        intent.putExtra("caller", "com.smart.app.jijia.xin.RewardShortVideo");

        getActivity().startActivity(intent);
    }

    private boolean hasPermissionsGranted() {
        // Checked against the application context, so the check still works when the fragment is
        // not attached to an activity.
        if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void getVideoList(@NonNull final FnRunnable<List<VideoMedia>> fnRunnable){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread for the query with arguments 0 and 1000; the list
                // is stored with setArg and the runnable posted to the main Handler, where its
                // call method receives that list.
                final List<VideoMedia> medias = VideoMediaLoader.queryVideos(MyApplication.getInstance(), 0, 1000);
                fnRunnable.setArg(medias);
                mH.post(fnRunnable);
            }
        }).start();
    }
}
