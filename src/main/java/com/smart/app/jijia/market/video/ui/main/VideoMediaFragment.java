/*
 * Lists local video files in a two-column grid and opens a tapped one in the app's video player.
 * Loading runs on a worker thread in loadVideosAsync and returns on the main thread, where
 * refreshVideos shows either the list or an empty message; isRefreshing drops overlapping
 * requests. Each load path checks storage permission first or follows a grant, and without it the
 * empty view offers a tap to request it. Returning from pause reloads when visible, or sets
 * pendingRefresh so setUserVisibleHint reloads when the tab is next shown.
 */
package com.smart.app.jijia.market.video.ui.main;

import android.Manifest;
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
import android.widget.TextView;

import com.smart.app.jijia.market.video.DataCallback;
import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.MyApplication;
import com.smart.app.jijia.market.video.activity.VideoPlayerActivity;
import com.smart.app.jijia.market.video.entity.VideoMedia;
import com.smart.app.jijia.market.video.ui.BaseFragment;
import com.smart.app.jijia.market.video.ui.adapter.VideoMediaRvAdapter;
import com.smart.app.jijia.market.video.utils.CommonUtil;
import com.smart.app.jijia.market.video.utils.DimenUtil;
import com.smart.app.jijia.market.video.widget.GridSpacingDecoration;
import com.smart.system.infostream.R;

import java.util.List;

/**
 * 本地视频
 */
public class VideoMediaFragment extends BaseFragment {

    private View rootView;
    private RecyclerView videoRecyclerView;
    private ViewGroup emptyView;
    private TextView emptyMsgView;
    private VideoMediaRvAdapter videoAdapter;
    /**
     * isPaused marks that onPause ran, so onResume reloads only on a real return and not on the
     * first resume. pendingRefresh records a resume that happened while hidden.
     */
    private boolean isPaused = false;
    private boolean isRefreshing = false;
    private boolean pendingRefresh = false;
    private RecyclerView.ItemDecoration spacingDecoration;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts a new thread on each call and queries with CommonUtil.queryVideoMedias(context, 0);
     * posting through the main handler lets onData change views.
     */
    private void loadVideosAsync(@NonNull DataCallback<List<VideoMedia>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VideoMedia> videoMedias = CommonUtil.queryVideoMedias(getContext(), 0);
                // the callback is a Runnable that delivers the stored data on the main thread
                callback.setData(videoMedias);
                mainHandler.post(callback);
            }
        }).start();
    }

    /**
     * Requested together under request code 2001, which onRequestPermissionsResult matches.
     */
    private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,};

    /**
     * Only write permission is checked here; the read permission in the request array is not
     * consulted.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(MyApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The spacing decoration is added only once, so spacing does not stack when onViewCreated runs
     * again on the cached root view; the adapter and listeners are replaced each time.
     */
    private void setupRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        videoRecyclerView.setLayoutManager(gridLayoutManager);
        videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (spacingDecoration == null) {
            spacingDecoration = new GridSpacingDecoration(DimenUtil.dp2px(getContext(), 8), 2);
            videoRecyclerView.addItemDecoration(spacingDecoration);
        }
        videoAdapter = new VideoMediaRvAdapter(getContext());
        videoRecyclerView.setAdapter(videoAdapter);
        videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
        videoAdapter.setOnItemClickListener(new VideoMediaRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, VideoMedia videoMedia) {
                DebugLogUtil.log(tag, "onItemClick position:" + position + ", videoMedia:" + videoMedia);
                openVideo(videoMedia);
            }
        });
    }

    public static VideoMediaFragment newInstance() {
        VideoMediaFragment fragment = new VideoMediaFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshVideos() {
        // A call made while a load is in flight returns without queuing, so refreshVideos keeps at
        // most one worker thread running; onData resets the flag.
        if (isRefreshing) {
            DebugLogUtil.log(tag, "refreshVideos mIsRefreshing return");
            return;
        }
        DebugLogUtil.log(tag, "refreshVideos ==start==");
        isRefreshing = true;
        loadVideosAsync(new DataCallback<List<VideoMedia>>() {
            @Override
            public void onData(@Nullable List<VideoMedia> videoMedias) {
                DebugLogUtil.log(tag, "onViewCreated video list:" + videoMedias);
                // A null or empty list shows the empty view with a no-videos message; otherwise
                // the list is set on the adapter.
                if (!CommonUtil.isEmpty(videoMedias)) {
                    showState(true, null);
                    videoAdapter.setMediaList(videoMedias);
                } else {
                    showState(false, "没有视频文件哦");
                }
                isRefreshing = false;
                DebugLogUtil.log(tag, "refreshVideos ==end==");
            }
        });
    }

    private View.OnClickListener emptyViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the empty view requests permission only when it is missing; with permission
            // already granted the tap does nothing.
            if (v == emptyView) {
                if (!hasStoragePermission()) {
                    requestPermissions(storagePermissions, 2001);
                }
            }
        }
    };

    /**
     * 显示状态
     */
    private void showState(boolean showVideoList, String message) {
        if (showVideoList) {
            videoRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            videoRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyMsgView.setText(message);
        }
    }

    private void openVideo(VideoMedia videoMedia) {
        // The file path becomes a file URI, and the intent targets this app's VideoPlayerActivity
        // with a video MIME type plus title, finish-on-completion and caller extras.
        Uri uri = Uri.parse("file://" + videoMedia.getPath());
        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
        intent.setDataAndType(uri, "video/*");
        intent.putExtra("android.intent.extra.title", videoMedia.getTitle());
        intent.putExtra("android.intent.extra.finishOnCompletion", true);
        intent.putExtra("caller", "com.smart.app.jijia.xin.RewardShortVideo");
        getActivity().startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once and cached; the recycler view id comes from the info stream library's
            // R, the other views from the app's R.
            rootView = LayoutInflater.from(getContext()).inflate(com.smart.app.jijia.xin.RewardShortVideo.R.layout.fragment_video_media, null, false);
            videoRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            emptyView = rootView.findViewById(com.smart.app.jijia.xin.RewardShortVideo.R.id.vpNoVideo);
            emptyMsgView = rootView.findViewById(com.smart.app.jijia.xin.RewardShortVideo.R.id.tvMsg);

            emptyView.setOnClickListener(emptyViewClickListener);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing pendingRefresh here means only a resume-while-hidden after the latest pause can
        // trigger a deferred reload.
        isPaused = true;
        pendingRefresh = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2001) {
            // Only the first result is checked, which is the write permission given the array
            // order.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshVideos();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume after creation skips this block because isPaused starts false and
        // onViewCreated has already loaded. Example: pause, then resume while hidden, sets
        // pendingRefresh, and showing the tab later runs the load.
        if (isPaused) {
            isPaused = false;
            if (visibleToUser) {
                if (hasStoragePermission()) {
                    refreshVideos();
                }
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        boolean hasStoragePermission = hasStoragePermission();
        DebugLogUtil.log(tag, "onViewCreated granted:" + hasStoragePermission);
        if (hasStoragePermission) {
            refreshVideos();
        } else {
            showState(false, "点击获取读取存储器权限");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When shown with permission, a pending reload runs. Without permission, it is requested
        // every time the tab is shown, but only while the fragment is added and not detached.
        if (isVisibleToUser) {
            boolean hasStoragePermission = hasStoragePermission();
            DebugLogUtil.log(tag, "setUserVisibleHint granted:" + hasStoragePermission);
            if (hasStoragePermission) {
                if (pendingRefresh) {
                    pendingRefresh = false;
                    refreshVideos();
                }
            } else if (isAdded() && !isDetached()){
                requestPermissions(storagePermissions, 2001);
            }
        }
    }
}
