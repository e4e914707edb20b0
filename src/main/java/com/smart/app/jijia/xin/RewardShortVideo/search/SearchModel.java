/*
 * Keeps two kinds of search data in one process-wide instance, both backed by the same named
 * SharedPreferences file. The first is a most-recent-first history of up to 20 typed words. The
 * second is a list of hot search entries fetched from the network. History is loaded from
 * preferences on first use, and every change rewrites the whole list. getHotInfos serves hot
 * entries from memory or preferences while they are under ten minutes old. Otherwise it starts a
 * single background request; callers arriving while that request runs are queued and answered
 * together on the main thread once it finishes.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.network.BaseService;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.search.api.HotInfosGetResponse;
import com.smart.app.jijia.xin.RewardShortVideo.search.api.HotInfosGetService;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.system.webview.utils.FnRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类名称：SearchModel<br>
 * 历史搜索
 */
public class SearchModel {
    private static final String TAG = "SearchModel";
    private static final String SEARCH_PREF_NAME = "com.smart.app.jijia.xin.RewardShortVideo_search";
    // NOTE: hot infos 更新间隔: 10分钟
    private static final long HOT_INFOS_UPDATE_INTERVAL = 600000L;

    /**
     * Used to hand request results from the worker thread back to the main thread.
     */
    private Handler mainHandler;
    /**
     * Null means the history has not been read yet, or the last read failed to parse; readers
     * reload it in either case.
     */
    @Nullable
    private List<String> searchWords;

    private List<HotInfo> hotInfos;
    /**
     * Boxed so that null can mean "not yet read from preferences"; see getLastReqTime.
     */
    private Long lastReqTime; // NOTE: 上次请求时间
    private boolean requesting; // NOTE: 正在请求中
    /**
     * Callbacks from getHotInfos calls made while a request is already running; they are answered
     * and cleared when that request completes.
     */
    private final List<FnRunnable<List<HotInfo>>> pendingCallbacks; // NOTE: 等待回调

    /**
     * The holder class is initialised only when getInstance first touches it, so the JVM's
     * class-initialisation rules give lazy, one-time construction without explicit locking.
     */
    private static class SingletonHolder {
        private static final SearchModel instance = new SearchModel();
    }

    public static SearchModel getInstance() {
        return SingletonHolder.instance;
    }

    private long getLastReqTime() {
        if (lastReqTime == null) {
            // A missing key yields 0, which makes the first age check see a huge gap and request
            // fresh data.
            lastReqTime = PreferenceUtils.getNamedPreferences(SEARCH_PREF_NAME).
                    getLong("last_req_time", 0L);
        }
        return lastReqTime;
    }

    private SearchModel() {
        mainHandler = new Handler(Looper.getMainLooper());
        searchWords = null; // NOTE: 按需加载
        hotInfos = new ArrayList<>();
        lastReqTime = null;  // NOTE: 按需加载
        requesting = false;
        pendingCallbacks = new ArrayList<>();
    }

    private void saveLastReqTime(long time) {
        lastReqTime = time;
        // The in-memory value is updated at once, while apply() writes the preference
        // asynchronously.
        PreferenceUtils.getNamedPreferences(SEARCH_PREF_NAME).edit().putLong("last_req_time", time).apply();
    }

    @Nullable
    private List<HotInfo> loadHotInfosFromSp() {
        // Returns null when nothing is stored or the stored JSON fails to parse, so callers must
        // allow a null list.
        String json = PreferenceUtils.getNamedPreferences(SEARCH_PREF_NAME).getString("hot_infos", null);
        DebugLogUtil.debug(TAG, "loadSpHotInfos json:" + json);
        List<HotInfo> infos = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                infos = JsonUtils.fromJson(json, new TypeToken<List<HotInfo>>() {
                }.getType());
            } catch (Exception e) {
                DebugLogUtil.debug(TAG, "loadHotInfos " + e);
            }
        }
        return infos;
    }

    @Nullable
    private List<HotInfo> convertResponse(@Nullable HotInfosGetResponse response) {
        if (response != null) {
            HotInfosGetResponse.DataBean data = response.getData();
            if (data != null) {
                final List<String> words = data.getData();
                Map<String, HotInfosGetResponse.Info> infoMap = data.getInfo();
                if (!JsonUtils.isEmpty(words)) {
                    final List<HotInfo> infos = new ArrayList<>();
                    // Builds one entry per word in response order. Extra details are looked up in
                    // the info map by the word itself; a word with no matching entry keeps only
                    // its title.
                    for (int i = 0, size = words.size(); i < size; i++) {
                        String title = words.get(i);
                        HotInfosGetResponse.Info info = null;
                        if (infoMap != null) {
                            info = infoMap.get(title);
                        }
                        HotInfo hotInfo = new HotInfo();
                        hotInfo.setTitle(title);
                        if (info != null) {
                            hotInfo.setClickCnt(info.getClickCnt());
                            hotInfo.setLabel(info.getLabel());
                            hotInfo.setLink(info.getLink());
                        }
                        infos.add(hotInfo);
                    }
                    return infos;
                }
            }
        }
        // Reached when the response, its data or its word list is null or empty; the caller treats
        // this as "no new data".
        return null;
    }

    private void requestHotInfosAsync(final FnRunnable<List<HotInfo>> callback) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseService<HotInfosGetResponse> infosGet = new HotInfosGetService();
                HotInfosGetResponse response = null;
                try {
                    response = infosGet.get();
                } catch (NetException e) {
                    DebugLogUtil.debug(TAG, "reqHotInfosAsync NetException " + e);
                }
                List<HotInfo> infos = convertResponse(response);

                boolean changed = !JsonUtils.isEmpty(infos);

                // The callback is posted before the list is saved, so it may run before the
                // preference write happens.
                mainHandler.post(callback.setArg(infos));

                // 保存到sp中
                if (changed) {
                    PreferenceUtils.getNamedPreferences(SEARCH_PREF_NAME).
                            edit().putString("hot_infos", HttpClient.GSON.toJson(infos)).apply();
                }
            }
        });
        thread.start();
    }

    public void addSearchWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // Loads saved history first, so the new word is merged into it rather than replacing it.
        if (searchWords == null) {
            getSearchWords();
        }
        if (searchWords == null) {
            searchWords = new ArrayList<>();
        }

        // Removing an existing copy moves a repeated word to the front. Example: with 20 saved
        // words and a new word, the last (oldest) is dropped, leaving 19, and then the new word is
        // inserted to make 20. A repeat shrinks the list to 19, so nothing is trimmed.
        searchWords.remove(word);
        if (searchWords.size() >= 20) {
            searchWords.remove(searchWords.size() - 1);
        }
        searchWords.add(0, word);
        SharedPreferences spref = PreferenceUtils.getNamedPreferences(SEARCH_PREF_NAME);
        String json = HttpClient.GSON.toJson(searchWords);
        DebugLogUtil.debug(TAG, "saveSearchWords json:" + json);
        spref.edit().putString("history_words", json).apply();
    }

    public void clearSearchWords() {
        if (searchWords != null) {
            // The cached list is emptied but kept non-null, so getSearchWords does not reload the
            // removed key.
            searchWords.clear();
        }
        SharedPreferences spref = PreferenceUtils.getNamedPreferences(SEARCH_PREF_NAME);
        spref.edit().remove("history_words").apply();
    }

    public List<String> getSearchWords() {
        if (searchWords == null) {
            SharedPreferences spref = PreferenceUtils.getNamedPreferences(SEARCH_PREF_NAME);
            // Defaults to an empty JSON array, so a first-time user gets an empty list. A parse
            // failure leaves the field null, and null is returned.
            String json = spref.getString("history_words", "[]");
            DebugLogUtil.debug(TAG, "getSearchWords json:" + json);
            try {
                searchWords = JsonUtils.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                DebugLogUtil.debug(TAG, "getSearchWords " + e);
            }
        }
        // Returns the live cached list, so changes a caller makes to it show up in this model.
        return searchWords;
    }

    /**
     * @param callback 回调
     * @return 是否发起了新的请求
     */
    public synchronized boolean getHotInfos(@NonNull final FnRunnable<List<HotInfo>> callback) {
        // Refills the empty in-memory list from preferences so stale-but-available entries can be
        // served or shown while a request runs.
        if (JsonUtils.isEmpty(hotInfos)) {
            List<HotInfo> hotInfos = loadHotInfosFromSp();
            JsonUtils.addAll(this.hotInfos, hotInfos);
        }
        boolean changed;
        final long now = System.currentTimeMillis();
        final long dt = now - getLastReqTime();
        DebugLogUtil.debug(TAG, "getHotInfos dt:" + Math.abs(dt) + ", mHotInfos size:" + JsonUtils.size(hotInfos));

        // Math.abs treats a clock set backwards like a forward gap. Example: last request at
        // 1,000,000 ms and now 1,500,000 gives dt 500,000, which is within 600,000, so the cached
        // list goes to the callback synchronously on the caller's thread.
        if (!JsonUtils.isEmpty(hotInfos) && (Math.abs(dt) <= HOT_INFOS_UPDATE_INTERVAL)) {
            changed = false;
            callback.call(hotInfos);
        } else {
            if (requesting) {
                pendingCallbacks.add(callback);
                changed = false;
            } else {
                requesting = true;
                requestHotInfosAsync(new FnRunnable<List<HotInfo>>() {
                    @Override
                    public void call(@android.support.annotation.Nullable List<HotInfo> data) {
                        requesting = false;
                        // A null or empty result keeps the old entries instead of clearing them.
                        if (!JsonUtils.isEmpty(data)) {
                            hotInfos.clear();
                            hotInfos.addAll(data);
                        }

                        // 回调等待中的函数
                        for (FnRunnable<List<HotInfo>> pending : pendingCallbacks) {
                            // Every callback receives the shared live list, not a copy.
                            pending.call(hotInfos);
                        }
                        pendingCallbacks.clear();

                        callback.call(hotInfos);
                        // The time saved is when the request started and is stored even if the
                        // fetch failed. With old entries still cached, the next retry therefore
                        // waits the full interval.
                        saveLastReqTime(now);
                    }
                });
                // True only when this call started a network request; cached or queued calls
                // return false.
                changed = true;
            }
        }
        return changed;
    }
}
