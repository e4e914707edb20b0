/*
 * Runs the once-only custom and system activation uploads and the day-1 to day-7 retention
 * uploads, recording each outcome so it is not repeated. The public entry points run on the main
 * thread, check the stored new-user version code against the IUploadBehavior, read the matching
 * UploadRecord, mark it in memory and start a background Thread that makes the request and saves
 * the result through PreferenceUtils. A status of 1 means success; -1 marks a custom or retention
 * attempt, and 0 a failed system one. getInstance supplies the single shared instance.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.SerCfgManager;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.uploadactive.IUploadBehavior;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.uploadactive.UploadRecord;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.uploadactive.UploadResult;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.uploadactive.UploadActiveUtils2;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.utils.DateFormatHolder;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.OAIdUtils;
import com.smart.system.commonlib.DeviceUtils;
import com.smart.system.infostream.common.network.utils.NetWorkUtils;
import com.smart.system.infostream.common.thread.UiThreadUtil;
import com.smart.system.infostream.newscard.FnRunnable;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传激活和7日内留存相关逻辑
 */
public class UploadActiveUtils {
    /**
     * Names passed to StatsUtils.reportUploadActiveBreakReason to say which upload stopped before
     * the request.
     */
    private interface EventType {
        /**
         * 推广自定义激活
         */
        String CustomActive = "customActive";
        /**
         * 7日留存（包含间隔日期过滤）
         */
        String CustomActiveNextDay = "customActiveNextDay";
        /**
         * 推广系统激活
         */
        String SystemActive = "systemActive";
    }

    /**
     * Reasons reported alongside an EventType when an upload stops before the network request.
     */
    private interface BreakReason {
        /**
         * 无网络
         */
        String NetNotConnected = "netNotConnected";
        /**
         * 未找到uniqueId
         */
        String UniqueIdNotFound = "uniqueIdNotFound";
    }

    /**
     * Shared by every trigger, which calls setTime to now just before formatting it; the worker
     * threads receive only the formatted string.
     */
    private final Date today = new Date();

    /**
     * In-memory records keyed by preference key. Worker threads write it through saveRecord while
     * the main thread reads it; entries saved with saveToStorage false exist only here.
     */
    private final Hashtable<String, UploadRecord> recordCache = new Hashtable<>();

    private Long newUserVersionCode = null;

    private final IUploadBehavior behavior;

    /**
     * Retention records keyed "1" to "7" by days since activation. getNextDayRecordMap loads it
     * lazily, and saveNextDayRecord writes it back as a whole.
     */
    private Hashtable<String, UploadRecord> nextDayRecordCache;

    private UploadActiveUtils() {
        behavior = createBehavior();
    }

    /**
     * 获取处理的类
     *
     * @return 返回IUploadBehavior对象
     */
    @NonNull
    private static IUploadBehavior createBehavior() {
        return new UploadActiveUtils2();
    }

    /**
     * 获取指定某天的记录，如果没有会创建得到
     *
     * @param day 指定天
     * @return 上传记录
     */
    @NonNull
    private UploadRecord getDayRecord(@IntRange(from = 1, to = 7) int day) {
        Hashtable<String, UploadRecord> map = getNextDayRecordMap();

        String _key = String.valueOf(day);
        UploadRecord uploadRecord = map.get(_key);
        // A record created here lives only in memory until saveNextDayRecord stores the whole map.
        if (uploadRecord == null) {
            uploadRecord = new UploadRecord();
            map.put(_key, uploadRecord);
        }

        return uploadRecord;
    }

    @NonNull
    private Hashtable<String, UploadRecord> getNextDayRecordMap() {
        if (nextDayRecordCache == null) {
            String s = PreferenceUtils.getString2("upload_active_next_day_record", null);
            nextDayRecordCache = JsonUtils.fromJson(s, new TypeToken<Hashtable<String, UploadRecord>>() {
            }.getType());
            // When fromJson yields null, for example when nothing is stored, an empty map is used,
            // so callers never receive null.
            if (nextDayRecordCache == null) {
                nextDayRecordCache = new Hashtable<>();
            } else {
                DebugLogUtil.debug("UploadActiveUtils", "getActiveNextDayStatusMap " + nextDayRecordCache);
            }
        }
        return nextDayRecordCache;
    }

    private static class SingletonHolder {
        /**
         * The holder class creates the instance on the first getInstance call, and class
         * initialization makes that creation thread-safe.
         */
        private static final UploadActiveUtils instance = new UploadActiveUtils();
    }

    public static UploadActiveUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 获取uploadRecord记录
     *
     * @param key key
     * @return 返回UploadRecord对象
     */
    @NonNull
    private UploadRecord getRecord(String key) {
        // Memory is checked first, so an in-memory marker from saveRecord with saveToStorage false
        // wins over the stored value until the process restarts.
        UploadRecord uploadRecord = recordCache.get(key);
        if (uploadRecord == null) {
            uploadRecord = JsonUtils.fromJson(PreferenceUtils.getString2(key, null), UploadRecord.class);
            if (uploadRecord == null) {
                uploadRecord = new UploadRecord();
            }
            // Cached even when newly created, so later calls return and mutate the same object.
            recordCache.put(key, uploadRecord);
        }
        return uploadRecord;
    }

    @NonNull
    public static UniqueId loadUniqueId() {
        String uniqueJsonStr = PreferenceUtils.getString2("upload_active_unique_id", null);
        // androidId is never filled by this method.
        UniqueId uniqueId = new UniqueId();
        // A stored value that parses is returned as is, without reading the device again;
        // optString gives "" for a missing key, so a stored {"oaid":"x"} yields imei "".
        if (uniqueJsonStr != null) {
            try {
                JSONObject jo = new JSONObject(uniqueJsonStr);
                uniqueId.imei = jo.optString("imei");
                uniqueId.oaid = jo.optString("oaid");
                return uniqueId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached only when nothing was stored or the JSONObject constructor threw, and both cases
        // leave the fields null, so the device IDs are always fetched here.
        if (TextUtils.isEmpty(uniqueId.imei) && TextUtils.isEmpty(uniqueId.oaid)) {
            uniqueId.imei = DeviceUtils.getImei(MyApplication.getInstance());
            uniqueId.oaid = OAIdUtils.getOaid();
        }

        boolean empty1 = TextUtils.isEmpty(uniqueId.imei);
        boolean empty2 = TextUtils.isEmpty(uniqueId.oaid);
        if (!empty1 || !empty2) { // 取到任一ID则持久化
            JSONObject jo = new JSONObject();
            try {
                if(!empty1) {
                    jo.put("imei", uniqueId.imei);
                }
                if(!empty2) {
                    jo.put("oaid", uniqueId.oaid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The early-return branch above reads this value on later calls.
            PreferenceUtils.putString2("upload_active_unique_id", jo.toString());
        }

        return uniqueId;
    }

    /**
     * Runs on the worker thread started by triggerCustomActiveCurDay. Every outcome, including no
     * network and no ID, stores status -1 or 1, and the trigger starts only on status 0, so a
     * stored custom activation is never attempted again.
     */
    private void uploadCustomActiveCurDay(String activeDateTime) {
        final Context ctx = MyApplication.getInstance();
        if (!NetWorkUtils.isNetworkAvailable(ctx)) { // 无网络不回传
            DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveCurDay 无网络");
            saveRecord("upload_active_record", -1L, activeDateTime, true);

            StatsUtils.reportUploadActiveBreakReason(EventType.CustomActive, BreakReason.NetNotConnected, null);
            showToast("[自定义激活]无网络不回传");
            return;
        }

        final UniqueId uniqueId = loadUniqueId();
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveCurDay " + uniqueId);
        if (uniqueId.isEmpty()) { // 无IMEI和OAID不回传
            saveRecord("upload_active_record", -1L, activeDateTime, true);

            StatsUtils.reportUploadActiveBreakReason(EventType.CustomActive, BreakReason.UniqueIdNotFound, null);
            showToast("[自定义激活]无uniqueId不回传");
            return;
        }

        final UploadResult ret = behavior.uploadActive(uniqueId);
        saveRecord("upload_active_record", ret.success ? 1L : -1L, activeDateTime, true);

        StatsUtils.reportUploadActiveResult("upload_custom_active", ret, activeDateTime);
        showToast("[自定义激活]回传" + (ret.success ? "成功" : "失败"));
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveCurDay req result:" + ret + ", curDateStr:" + activeDateTime);
    }

    /**
     * Worker-thread half of triggerCustomActiveNextDay. Every path stores a new record under the
     * day key, -1 on any failure or 1 on success, so that day is not retried.
     */
    private void uploadCustomActiveNextDay(String cacheKey, String curDateStr, int diffDay) {
        final Context ctx = MyApplication.getInstance();
        if (!NetWorkUtils.isNetworkAvailable(ctx)) { // 无网络不回传
            DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay 无网络");
            saveNextDayRecord(cacheKey, new UploadRecord(curDateStr, -1L));

            StatsUtils.reportUploadActiveBreakReason(EventType.CustomActiveNextDay, BreakReason.NetNotConnected, diffDay);
            showToast("[自定义" + diffDay + "日留]无网络不回传");
            return;
        }

        final UniqueId uniqueId = loadUniqueId();
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay " + uniqueId);
        if (uniqueId.isEmpty()) { // 无IMEI和OAID不回传
            saveNextDayRecord(cacheKey, new UploadRecord(curDateStr, -1L));

            StatsUtils.reportUploadActiveBreakReason(EventType.CustomActiveNextDay, BreakReason.UniqueIdNotFound, diffDay);
            showToast("[自定义" + diffDay + "日留]无uniqueId不回传");
            return;
        }

        final UploadResult ret = behavior.uploadActiveByDay(diffDay, uniqueId);
        saveNextDayRecord(cacheKey, new UploadRecord(curDateStr, ret.success ? 1L : -1L));

        StatsUtils.reportUploadCustomActiveNextDay(cacheKey, ret, curDateStr);
        showToast("[自定义" + diffDay + "日留]回传" + (ret.success ? "成功" : "失败"));
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay req result:" + ret);
    }

    /**
     * Worker-thread half of triggerSystemActiveCurDay. Unlike the custom path, no network or no ID
     * keeps status 0 in memory only, and a completed request stores 1 or 0; the trigger retries
     * anything but 1, both later in this process and after a restart.
     */
    private void uploadSystemActiveCurDay(String activeDateTime) {
        final Context ctx = MyApplication.getInstance();
        if (!NetWorkUtils.isNetworkAvailable(ctx)) { // 无网络不回传
            DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActiveCurDay 无网络");
            saveRecord("upload_system_active_record", 0L, activeDateTime, false);

            StatsUtils.reportUploadActiveBreakReason(EventType.SystemActive, BreakReason.NetNotConnected, null);
            showToast("[系统激活]无网络不回传");
            return;
        }

        final UniqueId uniqueId = loadUniqueId();
        DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActiveCurDay " + uniqueId);
        if (uniqueId.isEmpty()) { // 无IMEI和OAID不回传
            saveRecord("upload_system_active_record", 0L, activeDateTime, false);

            StatsUtils.reportUploadActiveBreakReason(EventType.SystemActive, BreakReason.UniqueIdNotFound, null);
            showToast("[系统激活]无uniqueId不回传");
            return;
        }

        final UploadResult ret = behavior.uploadInstallActive(uniqueId);
        saveRecord("upload_system_active_record", ret.success ? 1L : 0L, activeDateTime, true);

        StatsUtils.reportUploadActiveResult("upload_system_active", ret, activeDateTime);
        showToast("[系统激活]回传" + (ret.success ? "成功" : "失败"));
        DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActiveCurDay req result:" + ret + ", activeDateStr:" + activeDateTime);
    }

    /**
     * Starts the custom activation upload only while the record status is 0. The in-memory -1
     * written before the thread starts blocks repeat calls while the upload runs; it is not
     * stored, so a process killed mid-upload tries again on the next launch.
     */
    private void triggerCustomActiveCurDay() {
        UploadRecord uploadRecord = getRecord("upload_active_record");
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveCurDay uploadRecord:" + uploadRecord);
        if (uploadRecord.status == 0L) {
            today.setTime(System.currentTimeMillis());
            // The same timestamp string is kept now and stored by the worker with the result;
            // triggerCustomActiveNextDay later parses it as the activation date.
            final String activeDateTime = DateFormatHolder.watchView.get().format(today);
            saveRecord("upload_active_record", -1L, activeDateTime, false);
            new Thread(() -> uploadCustomActiveCurDay(activeDateTime)).start();
        }
    }

    /**
     * Writes the entire map as JSON, so every day's record is rewritten on each save.
     */
    private void saveNextDayRecord(String cacheKey, UploadRecord record) {
        Hashtable<String, UploadRecord> map = getNextDayRecordMap();
        map.put(cacheKey, record);

        String s = HttpClient.GSON.toJson(map);
        DebugLogUtil.debug("UploadActiveUtils", "setActiveNextDayUploadRecord " + s);
        PreferenceUtils.putString2("upload_active_next_day_record", s);
    }

    /**
     * Always replaces the cached record with a new object; with saveToStorage false the record
     * stays in memory only, which the triggers use as an in-flight marker.
     */
    private void saveRecord(String key, long status, String dateTimeStr, boolean saveToStorage) {
        UploadRecord record = new UploadRecord(dateTimeStr, status);
        recordCache.put(key, record);
        if (saveToStorage) {
            String json = HttpClient.GSON.toJson(record);
            PreferenceUtils.putString2(key, json);
        }
    }

    /**
     * Debug builds only. It posts to the UI thread because worker threads also call it.
     */
    private static void showToast(String text) {
        if (DebugLogUtil.isDebug()) {
            UiThreadUtil.getInstance().runOnUiThread(() -> {
                Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Retention upload for days 1 to 7 after a successful custom activation. It computes the days
     * since the stored activation date, checks the server channel list for day 2 and later, skips
     * a day already attempted, then uploads on a worker thread.
     */
    private void triggerCustomActiveNextDay() {
        UploadRecord customActiveRecord = getRecord("upload_active_record");
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay customActiveRecord:" + customActiveRecord);
        if (customActiveRecord.status != 1L) { // 自定义激活没成功，7日留存不回传
            return;
        }

        // step1 确认日期间隔
        // 判断是第几天
        today.setTime(System.currentTimeMillis());
        String activeDateStr = customActiveRecord.date;
        Date activeDate = DateFormatHolder.parseDate(activeDateStr);// 记录中的上次激活的时间
        String curDateStr = DateFormatHolder.watchView.get().format(today);
        int diffDay = 0;
        if (activeDate != null) {
            // A call on the activation day gives 0 and returns below; if daysBetween returns 3,
            // day key "3" is used. A null from parseDate leaves 0 and also stops.
            diffDay = DateFormatHolder.daysBetween(activeDate, today);
        }
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay diffDay:" + diffDay + ", activeDateStr:" + activeDateStr + ", curDateStr:" + curDateStr);
        if (diffDay > 7 || diffDay < 1) { // 超过7天前或者当日激活的不会回传
            return;
        }

        // step2 确认渠道限制
        final String curChannel = MyApplication.getChannel();
        List<String> whiteChannels = SerCfgManager.getInstance().getUploadAliveList();
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay 允许回传7留的渠道:" + whiteChannels);
        // Day 1 skips this check. From day 2 the current channel must be in the server list, and a
        // list that JsonUtils.isEmpty reports as empty blocks every channel.
        if (diffDay >= 2 && (JsonUtils.isEmpty(whiteChannels) || !whiteChannels.contains(curChannel))) {
            DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay 服务端控制，不支持改渠道回传7留");
            return;
        }

        // step3 本日有回传记录不回传
        String cacheKey = String.valueOf(diffDay); // 缓存Key
        // Fetches or creates this day's record; the status check below lets only a record at 0
        // through.
        UploadRecord nextDayRecord = getDayRecord(diffDay);
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActiveNextDay nextDayRecord:" + nextDayRecord);
        if (nextDayRecord.status != 0L) { // 当日已经回传过则不回传，不管成功与否
            return;
        }

        // step4 上传到服务端
        nextDayRecord.status = -1L;
        // diffDay is reassigned above, so the lambda needs this effectively final copy.
        final int finalDiffDay = diffDay;
        new Thread(() -> uploadCustomActiveNextDay(cacheKey, curDateStr, finalDiffDay)).start();
    }

    public long getNewUserVersionCode() {
        // Read from storage and cached once stored; -1 (nothing stored yet, e.g. read before the
        // consent writes it) is read again on the next call.
        if (newUserVersionCode == null || newUserVersionCode < 0) {
            newUserVersionCode = PreferenceUtils.getLong2("new_user_version_code", -1L);
        }
        return newUserVersionCode;
    }
    /**
     * The current-day trigger runs first. On the first activation the retention trigger then sees
     * the in-memory -1 and returns. On later days the stored 1 skips the first trigger and lets
     * the retention check go on.
     */
    @MainThread
    public void uploadCustomActive() {
        // 新老用户校验
        final long newUserVerCode = getNewUserVersionCode();
        DebugLogUtil.debug("UploadActiveUtils", "uploadCustomActive newUserVerCode:" + newUserVerCode + ", vc:10607001");
        // A -1 version code, meaning nothing stored yet, is passed to isSupportedVersion as is.
        if (behavior.isSupportedVersion(newUserVerCode)) { // 非新用户不进行
            triggerCustomActiveCurDay();
            triggerCustomActiveNextDay();
        } else {
            showToast("[自定义激活]旧版本升级上来，不回传自定义激活");
        }
    }

    /**
     * The record is checked only inside the fetchOaid callback, and the value given to call is not
     * used.
     */
    @MainThread
    public void uploadSystemActive() {
        // 新老用户校验
        final long newUserVerCode = getNewUserVersionCode();
        DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActive newUserVerCode:" + newUserVerCode + ", vc:10607001");
        if (behavior.isSupportedVersion(newUserVerCode)) { // 非新用户不进行
            OAIdUtils.fetchOaid(new FnRunnable<String>() {
                @Override
                protected void call(@NonNull String v) {
                    triggerSystemActiveCurDay();
                }
            });
        } else {
            showToast("[系统激活]旧版本升级上来，不回传系统激活");
        }
    }

    /**
     * Starts a system activation upload whenever the status is not 1, so failures are retried.
     * Writing 1 to memory first stops repeat calls while the worker runs, and the worker then
     * overwrites it with the real outcome.
     */
    private void triggerSystemActiveCurDay() {
        UploadRecord uploadRecord = getRecord("upload_system_active_record");
        DebugLogUtil.debug("UploadActiveUtils", "uploadSystemActiveCurDay uploadRecord:" + uploadRecord);
        if (uploadRecord.status != 1L) { // 未回传成功则回传
            today.setTime(System.currentTimeMillis());
            final String activeDateTime = DateFormatHolder.watchView.get().format(today);
            saveRecord("upload_system_active_record", 1L, activeDateTime, false);
            new Thread(() -> uploadSystemActiveCurDay(activeDateTime)).start();
        }
    }
}
