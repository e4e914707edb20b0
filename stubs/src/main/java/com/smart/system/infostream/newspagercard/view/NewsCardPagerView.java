// Stand-in for the info-stream SDK's news feed view: channel tabs (SmartInfoTabStyle) over a paged
// list loaded from the stand-in content server (GET <server>/news/list?posId&channel&page, see
// standin.ContentRoutes; no server property, no content). A tap on an article, or on a video while
// the SDK uses detail pages, starts the host's SmartInfoDetailActivity (web page) or
// CustomDetailActivity (native page) for result, with the callback's getExtra() in the intent,
// and records the open through the SDK's statistics agent (StatisticsEventAgent).
// Other videos play over the list: small videos report their states through onLpContentStatus,
// list videos their end through onVideoPlayComplete; both go to SmartInfoStream's video listener.
package com.smart.system.infostream.newspagercard.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.system.infostream.InfoStreamManager;
import com.smart.system.infostream.SmartInfoEventCallback;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.SmartInfoTabStyle;
import com.smart.system.infostream.SmartInfoWidgetParams;
import com.smart.system.infostream.common.data.AppConstants;
import com.smart.system.infostream.common.data.DataCache;
import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.network.NetException;
import com.smart.system.infostream.common.network.download.DownloadManager;
import com.smart.system.infostream.common.network.request.RequestApi;
import com.smart.system.infostream.common.thread.NotImmediateWorkerPool;
import com.smart.system.infostream.common.thread.UiThreadUtil;
import com.smart.system.infostream.common.thread.Worker;
import com.smart.system.infostream.stats.StatisticsEventAgent;
import com.smart.system.infostream.ui.DetailActivityIntentParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class NewsCardPagerView extends LinearLayout {

    private static final String TAG = "NewsCardPagerView";
    public static final int REQUEST_CODE_DETAIL = 1001;
    /** The statistics event of an opened detail page: values posId, channel, item id. */
    public static final int STATS_EVENT_OPEN_DETAIL = 11;

    static class Channel {
        String id;
        String name;
    }

    static class Item {
        String id;
        String title;
        String source;
        String url;
        String image;
        String type;    // news, video or smallvideo
        String page;    // web or native
        String video;   // media url of a video
        int duration;   // seconds
    }

    static class ListResponse {
        List<Channel> channels;
        String channel;
        boolean hasMore;
        List<Item> items;
    }

    private final Activity mActivity;
    private final SmartInfoWidgetParams mParams;
    private final SmartInfoTabStyle mTabStyle;
    private final LinearLayout mTabRow;
    private final ListView mListView;
    private final TextView mFooterView;
    private final TextView mEmptyView;
    private final FrameLayout mPlayerLayer;
    private final List<Item> mItems = new ArrayList<>();
    private final ItemAdapter mAdapter = new ItemAdapter();
    private final LruCache<String, Bitmap> mImages = new LruCache<>(40);
    private final Gson mGson = new Gson();
    private final int mTextColor;

    private List<Channel> mChannels;
    private String mChannelId;
    private int mPage;
    private boolean mHasMore = true;
    private boolean mLoading;
    private int mLoadToken;

    private VideoView mVideoView;
    private Item mPlayingItem;
    private long mPlayStartAt;
    private long mPlayedMs;

    public NewsCardPagerView(Activity activity, SmartInfoWidgetParams params) {
        super(activity);
        mActivity = activity;
        mParams = params;
        mTabStyle = params.getTabStyle();
        boolean dark = params.isDarkStyle();
        mTextColor = dark ? 0xFFDDDDDD : 0xFF222222;
        setOrientation(VERTICAL);
        setBackgroundColor(dark ? 0xFF1E1E1E : Color.WHITE);

        mTabRow = new LinearLayout(activity);
        View tabs = mTabRow;
        if (!mTabStyle.isTabFixed()) {
            HorizontalScrollView scrollView = new HorizontalScrollView(activity);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(mTabRow);
            tabs = scrollView;
        }
        tabs.setBackground(mTabStyle.getTabBackground());
        tabs.setVisibility(GONE);

        FrameLayout content = new FrameLayout(activity);
        mListView = new ListView(activity);
        if (params.getDividerStyle() == 0) {
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
        } else {
            mListView.setDivider(new ColorDrawable(dark ? 0xFF333333 : 0xFFEEEEEE));
            mListView.setDividerHeight(1);
        }
        mFooterView = newStatusView();
        mListView.addFooterView(mFooterView, null, true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (position < mItems.size()) {
                openItem(mItems.get(position));
            } else if (!mLoading && mHasMore) {
                loadPage(mPage + 1);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                if (!mLoading && mHasMore && mPage > 0 && visibleCount > 0 && first + visibleCount >= totalCount) {
                    loadPage(mPage + 1);
                }
            }
        });
        mEmptyView = newStatusView();
        mEmptyView.setOnClickListener(v -> {
            if (!mLoading) {
                loadPage(mPage + 1);
            }
        });
        mListView.setEmptyView(mEmptyView);
        mPlayerLayer = new FrameLayout(activity);
        mPlayerLayer.setBackgroundColor(Color.BLACK);
        mPlayerLayer.setVisibility(GONE);
        mPlayerLayer.setOnClickListener(v -> {
            if (mPlayStartAt > 0) {
                pause();
            } else {
                resumePlayback();
            }
        });
        content.addView(mListView, new FrameLayout.LayoutParams(-1, -1));
        content.addView(mEmptyView, new FrameLayout.LayoutParams(-1, -1));
        content.addView(mPlayerLayer, new FrameLayout.LayoutParams(-1, -1));

        LayoutParams contentParams = new LayoutParams(-1, 0, 1f);
        if (mTabStyle.getTabGravity() == Gravity.BOTTOM) {
            addView(content, contentParams);
            addView(tabs, new LayoutParams(-1, -2));
        } else {
            addView(tabs, new LayoutParams(-1, -2));
            addView(content, contentParams);
        }
    }

    public void create() {
        loadPage(1);
    }

    public void destroy() {
        mLoadToken++;
        finishPlayback(false);
    }

    public void stop() {
        pause();
    }

    public void resume() {
        resume(true);
    }

    /**
     * With reload set, an empty list (e.g. after a failed load) is loaded again.
     */
    public void resume(boolean reload) {
        if (reload && mItems.isEmpty() && !mLoading) {
            loadPage(1);
        }
        if (!InfoStreamManager.getInstance().consumeJumpOtherPage(mParams.getPosId())) {
            resumePlayback();
        }
    }

    /**
     * Closes a playing video; returns false when there is nothing to close.
     */
    public boolean onBackPressed(boolean isSwipe) {
        if (mPlayingItem != null) {
            finishPlayback(false);
            return true;
        }
        return false;
    }

    private TextView newStatusView() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF999999);
        view.setPadding(0, dp(14), 0, dp(14));
        return view;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void showStatus(String text) {
        mFooterView.setText(text);
        mEmptyView.setText(text);
    }

    private void loadPage(final int page) {
        String server = AppConstants.getServerUrl();
        if (server == null) {
            showStatus("暂无内容");
            return;
        }
        mLoading = true;
        showStatus("加载中…");
        final int token = mLoadToken;
        final String url = server + "/news/list?posId=" + enc(mParams.getPosId()) + "&channel=" + enc(mChannelId)
                + "&page=" + page + "&personal=" + (SmartInfoStream.isPersonalRecommend() ? 1 : 0)
                + "&ch=" + enc(DataCache.getChannel()) + "&appId=" + enc(SmartInfoStream.getInstance().getConfig().getSmartLibsAppID());
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                ListResponse response = null;
                try {
                    response = mGson.fromJson(RequestApi.getInstance(getContext()).requestGetString(url), ListResponse.class);
                } catch (NetException | JsonParseException e) {
                    DebugLogUtil.e(TAG, "loadPage " + e);
                }
                final ListResponse result = response;
                UiThreadUtil.getInstance().runOnUiThread(() -> onPageLoaded(token, page, result));
            }
        });
    }

    private void onPageLoaded(int token, int page, ListResponse response) {
        if (token != mLoadToken) {
            return;
        }
        mLoading = false;
        if (response == null) {
            showStatus("加载失败，点击重试");
            return;
        }
        if (mChannels == null && response.channels != null && !response.channels.isEmpty()) {
            mChannels = response.channels;
            mChannelId = response.channel;
            buildTabs();
        }
        mPage = page;
        mHasMore = response.hasMore;
        if (response.items != null) {
            mItems.addAll(response.items);
        }
        showStatus(mItems.isEmpty() ? "暂无内容" : mHasMore ? "加载更多" : "没有更多了");
        mAdapter.notifyDataSetChanged();
    }

    private void buildTabs() {
        mTabRow.removeAllViews();
        for (final Channel channel : mChannels) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(14), dp(10), dp(14), dp(8));
            tab.setText(channel.name);
            tab.setOnClickListener(v -> selectChannel(channel.id));
            mTabRow.addView(tab, mTabStyle.isTabFixed() ? new LayoutParams(0, -2, 1f) : new LayoutParams(-2, -2));
        }
        ((View) (mTabStyle.isTabFixed() ? mTabRow : mTabRow.getParent())).setVisibility(mChannels.size() > 1 ? VISIBLE : GONE);
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < mTabRow.getChildCount(); i++) {
            TextView tab = (TextView) mTabRow.getChildAt(i);
            boolean selected = mChannels.get(i).id.equals(mChannelId);
            mTabStyle.applyTo(tab, selected);
            ColorDrawable indicator = null;
            if (selected && mTabStyle.isIndicatorEnable()) {
                indicator = new ColorDrawable(mTabStyle.getIndicatorColor());
                indicator.setBounds(0, 0, dp(16), dp(2));
            }
            tab.setCompoundDrawables(null, null, null, indicator);
        }
    }

    private void selectChannel(String channelId) {
        if (channelId.equals(mChannelId)) {
            return;
        }
        finishPlayback(false);
        mChannelId = channelId;
        mLoadToken++;
        mLoading = false;
        mItems.clear();
        mPage = 0;
        mHasMore = true;
        mAdapter.notifyDataSetChanged();
        updateTabs();
        loadPage(1);
    }

    private void openItem(Item item) {
        boolean video = "video".equals(item.type);
        if ("smallvideo".equals(item.type) || (video && !SmartInfoStream.getInstance().isUseDetailPage())) {
            play(item);
            return;
        }
        // The host app declares the detail pages under these names in its activity package.
        String page = "native".equals(item.page) ? ".activity.CustomDetailActivity" : ".activity.SmartInfoDetailActivity";
        Intent intent = new Intent().setClassName(mActivity, mActivity.getPackageName() + page);
        intent.putExtra(DetailActivityIntentParams.EXTRA_POS_ID, mParams.getPosId());
        intent.putExtra(DetailActivityIntentParams.EXTRA_URL, item.url);
        intent.putExtra(DetailActivityIntentParams.EXTRA_CHANNEL_ID, mChannelId);
        SmartInfoEventCallback callback = mParams.getSmartInfoEventCallback();
        Bundle extra = callback != null ? callback.getExtra() : null;
        if (extra != null) {
            intent.putExtras(extra);
        }
        DebugLogUtil.d(TAG, "openItem " + item.id + " -> " + intent.getComponent());
        StatisticsEventAgent.onEvent(getContext(), STATS_EVENT_OPEN_DETAIL, Arrays.asList(mParams.getPosId(), mChannelId, item.id));
        mActivity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    private void play(Item item) {
        finishPlayback(false);
        mPlayingItem = item;
        mPlayedMs = 0;
        mVideoView = new VideoView(getContext());
        mVideoView.setOnCompletionListener(mp -> finishPlayback(true));
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            finishPlayback(false);
            return true;
        });
        mPlayerLayer.addView(mVideoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        TextView title = new TextView(getContext());
        title.setText(item.title);
        title.setTextColor(Color.WHITE);
        title.setPadding(dp(12), dp(12), dp(12), dp(12));
        mPlayerLayer.addView(title, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        mPlayerLayer.setVisibility(VISIBLE);
        mVideoView.setVideoURI(Uri.parse(item.video));
        mVideoView.start();
        mPlayStartAt = SystemClock.elapsedRealtime();
        reportLpStatus("vstart", 0);
    }

    public void pause() {
        if (mPlayingItem != null && mPlayStartAt > 0) {
            mPlayedMs += SystemClock.elapsedRealtime() - mPlayStartAt;
            mPlayStartAt = 0;
            mVideoView.pause();
            reportLpStatus("vpause", mPlayedMs);
        }
    }

    private void resumePlayback() {
        if (mPlayingItem != null && mPlayStartAt == 0) {
            mVideoView.start();
            mPlayStartAt = SystemClock.elapsedRealtime();
            reportLpStatus("vresume", mPlayedMs);
        }
    }

    private void finishPlayback(boolean completed) {
        if (mPlayingItem == null) {
            return;
        }
        long played = mPlayedMs + (mPlayStartAt > 0 ? SystemClock.elapsedRealtime() - mPlayStartAt : 0);
        long duration = mPlayingItem.duration * 1000L;
        long progress = completed ? duration : Math.min(duration, Math.max(played, mVideoView.getCurrentPosition()));
        reportLpStatus(completed ? "vcomplete" : "vtermination", progress);
        Item item = mPlayingItem;
        mPlayingItem = null;
        mPlayStartAt = 0;
        mVideoView.stopPlayback();
        mVideoView = null;
        mPlayerLayer.removeAllViews();
        mPlayerLayer.setVisibility(GONE);
        SmartInfoEventCallback callback = mParams.getSmartInfoEventCallback();
        if (callback != null && !"smallvideo".equals(item.type)) {
            callback.onVideoPlayComplete(item.id, progress, played);
        }
        SmartInfoStream.OnVideoEventListener listener = SmartInfoStream.getInstance().getOnVideoEventListener();
        if (listener != null) {
            listener.onVideoPlayComplete(item.id, progress, played);
        }
    }

    /**
     * Small videos only; times go out in whole seconds.
     */
    private void reportLpStatus(String act, long progressMs) {
        SmartInfoEventCallback callback = mParams.getSmartInfoEventCallback();
        if (callback == null || mPlayingItem == null || !"smallvideo".equals(mPlayingItem.type)) {
            return;
        }
        Map<String, Object> status = new HashMap<>();
        status.put("act", act);
        status.put("contentId", mPlayingItem.id);
        status.put("vduration", mPlayingItem.duration);
        status.put("vprogress", (int) (progressMs / 1000));
        callback.onLpContentStatus(status);
    }

    private void loadImage(final ImageView view, final String url) {
        view.setTag(url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : mImages.get(url);
        view.setImageBitmap(cached);
        if (cached != null || TextUtils.isEmpty(url)) {
            return;
        }
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                byte[] bytes = DownloadManager.getInstance(getContext()).downloadBitmap(url, false);
                final Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (bitmap == null) {
                    return;
                }
                UiThreadUtil.getInstance().runOnUiThread(() -> {
                    mImages.put(url, bitmap);
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Item getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setPadding(dp(16), dp(12), dp(16), dp(12));
                LinearLayout texts = new LinearLayout(getContext());
                texts.setOrientation(VERTICAL);
                TextView title = new TextView(getContext());
                title.setTextColor(mTextColor);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17 * SmartInfoStream.getInstance().getConfig().getFontScale());
                title.setMaxLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
                TextView source = new TextView(getContext());
                source.setTextColor(0xFF999999);
                source.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                source.setPadding(0, dp(6), 0, 0);
                texts.addView(title);
                texts.addView(source);
                row.addView(texts, new LayoutParams(0, -2, 1f));
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xFFEEEEEE);
                final float radius = dp(mParams.getImageCornerRadius());
                image.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                image.setClipToOutline(true);
                LayoutParams imageParams = new LayoutParams(dp(112), dp(72));
                imageParams.leftMargin = dp(12);
                row.addView(image, imageParams);
            }
            Item item = getItem(position);
            LinearLayout texts = (LinearLayout) row.getChildAt(0);
            ((TextView) texts.getChildAt(0)).setText(item.title);
            String source = item.source;
            if (!"news".equals(item.type)) {
                source += String.format(" · %s %d:%02d", "smallvideo".equals(item.type) ? "小视频" : "视频", item.duration / 60, item.duration % 60);
            }
            ((TextView) texts.getChildAt(1)).setText(source);
            loadImage((ImageView) row.getChildAt(1), item.image);
            return row;
        }
    }
}
