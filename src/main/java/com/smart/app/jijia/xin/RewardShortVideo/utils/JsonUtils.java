package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Closeable;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Grab-bag of null-safe helpers: JSON through HttpClient.GSON, intents and deeplinks, lists,
 * numbers, handlers and views. Each job has one implementation; the other names delegate to it.
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";
    private static final Random RANDOM = new Random();
    // The stored config is refreshed when it is older than this, or stamped in the future.
    private static final long REFRESH_INTERVAL = 60 * 60 * 1000L;

    public interface Predicate<T> {
        boolean test(T t);
    }

    // ---- JSON

    /**
     * Null for empty or malformed JSON.
     */
    @Nullable
    public static <T> T fromJson(@Nullable String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return HttpClient.GSON.fromJson(json, type);
        } catch (Exception e) {
            DebugLogUtil.debug(TAG, "fromJson " + type + " " + e);
            return null;
        }
    }

    @Nullable
    public static <T> T fromJson(@Nullable String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static String toJson(@Nullable Object obj) {
        return HttpClient.GSON.toJson(obj);
    }

    // ---- numbers

    /**
     * A Number's int value, a String parsed as an int, otherwise def.
     */
    public static int toInt(@Nullable Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /**
     * The item at index of a status list, or -1 when there is none.
     */
    public static int getStatusAt(@Nullable List<Integer> status, int index) {
        Integer s = getItem(status, index);
        return s != null ? s : -1;
    }

    /**
     * Uniformly from min to max, both included; min when max is not above it.
     */
    public static int randomBetween(int min, int max) {
        return max > min ? min + RANDOM.nextInt(max - min + 1) : min;
    }

    /**
     * An amount in fen (cents) as yuan.
     */
    public static double fenToYuan(int fen) {
        return fen / 100.0;
    }

    public static boolean needRefresh(long lastReqTime, long now) {
        return now - lastReqTime > REFRESH_INTERVAL || now < lastReqTime;
    }

    // ---- collections

    public static boolean isEmpty(@Nullable Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int size(@Nullable Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    /**
     * Null when the list is null or the index is out of range.
     */
    @Nullable
    public static <T> T getItem(@Nullable List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Adds a non-null item that the list does not hold yet; returns whether it was added.
     */
    public static <T> boolean addUnique(@Nullable List<T> list, @Nullable T item) {
        if (list == null || item == null || list.contains(item)) {
            return false;
        }
        return list.add(item);
    }

    public static <T> void addAll(@Nullable Collection<T> dest, @Nullable Collection<? extends T> src) {
        if (dest != null && src != null) {
            dest.addAll(src);
        }
    }

    @Nullable
    public static <T> T find(@Nullable Collection<T> c, Predicate<? super T> predicate) {
        if (c != null) {
            for (T t : c) {
                if (predicate.test(t)) {
                    return t;
                }
            }
        }
        return null;
    }

    // ---- intents and deeplinks

    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Parses an intent URI, either a plain one (smartapp://..., http://...) or Intent.toUri(0)
     * text ("#Intent;component=...;end"). Null when it does not parse.
     */
    @Nullable
    public static Intent parseUri(@Nullable String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            return Intent.parseUri(uri, 0);
        } catch (Exception e) {
            DebugLogUtil.debug(TAG, "parseUri " + uri + " " + e);
            return null;
        }
    }

    @NonNull
    public static List<ResolveInfo> queryActivities(Context context, @Nullable Intent intent) {
        if (intent == null) {
            return Collections.emptyList();
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null ? list : Collections.<ResolveInfo>emptyList();
    }

    public static boolean isIntentAvailable(Context context, @Nullable Intent intent) {
        return !queryActivities(context, intent).isEmpty();
    }

    public static void setPackage(@Nullable Intent intent, String packageName) {
        if (intent != null) {
            intent.setPackage(packageName);
        }
    }

    /**
     * Starts the intent, in a new task when the context is no activity; false when it fails.
     */
    public static boolean startActivitySafely(Context context, @Nullable Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            DebugLogUtil.debug(TAG, "startActivitySafely " + intent + " " + e);
            return false;
        }
    }

    public static boolean openDeeplink(Context context, @Nullable String deeplink) {
        return startActivitySafely(context, parseUri(deeplink));
    }

    /**
     * Opens the app from its launcher entry.
     */
    public static boolean openApp(Context context) {
        return startActivitySafely(context, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        if (!startActivitySafely(activity, intent)) {
            startActivitySafely(activity, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Opens a WeChat customer-service chat (corp id and chat url); a toast when WeChat is missing.
     */
    public static void openWxCustomerService(Activity activity, String wxAppId, String corpId, String url) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId);
        if (!api.isWXAppInstalled()) {
            showToast(activity, "请先安装微信", Toast.LENGTH_SHORT, null);
            return;
        }
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = corpId;
        req.url = url;
        api.sendReq(req);
    }

    /**
     * URL-encodes as UTF-8; null stays null.
     */
    @Nullable
    public static String urlEncode(@Nullable String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    @Nullable
    public static String decode(@Nullable String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- activities, views, handlers

    public static boolean isActivityInvalid(@Nullable Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void removeFromParent(@Nullable View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * gravity null keeps the default position.
     */
    public static void showToast(Context context, CharSequence text, int duration, @Nullable Integer gravity) {
        Toast toast = Toast.makeText(context, text, duration);
        if (gravity != null) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    public static void postDelayed(@Nullable Handler handler, @Nullable Runnable r, long delayMillis) {
        if (handler != null && r != null) {
            handler.postDelayed(r, delayMillis);
        }
    }

    public static void removeCallbacks(@Nullable Handler handler, @Nullable Runnable r) {
        if (handler != null && r != null) {
            handler.removeCallbacks(r);
        }
    }

    public static void closeQuietly(@Nullable Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
