// Stand-in for ByteDance AppLog (Ocean Engine analytics), under the minified names the app calls:
// C(flag), m()/e()/j() for the ids, z/A for page resume/pause. With no AppLog server the ids it
// would issue stay empty; it keeps the config, header and resumed page, and tells the OAID observer
// that no OAID was found.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class AppLog {
    private static boolean sC;
    private static IOaidObserver sOaidObserver;
    private static InitConfig sConfig;
    private static Context sContext;
    private static final HashMap<String, Object> sHeader = new HashMap<>();
    private static String sResumedPage;

    public static void C(boolean value) {
        sC = value;
    }

    public static void setOaidObserver(IOaidObserver observer) {
        sOaidObserver = observer;
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        sContext = context.getApplicationContext();
        sConfig = config;
        if (config.logEnabled && config.logger != null) {
            config.logger.log("AppLog init appId:" + config.appId + ", channel:" + config.channel, null);
        }
        if (activity != null) {
            z(activity);
        }
        final IOaidObserver observer = sOaidObserver;
        if (observer != null) {
            new Handler(Looper.getMainLooper()).post(() -> observer.onOaidLoaded(new IOaidObserver.Oaid(null)));
        }
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        synchronized (sHeader) {
            sHeader.clear();
            if (header != null) {
                sHeader.putAll(header);
            }
        }
    }

    /** The ssid the AppLog server would issue. */
    public static String m() {
        return "";
    }

    /** The device id the AppLog server would issue. */
    public static String e() {
        return "";
    }

    /** The install id the AppLog server would issue. */
    public static String j() {
        return "";
    }

    /** The page AppLog tracks as resumed (its class name): null before init and after that page's pause. */
    public static String getResumedPage() {
        return sResumedPage;
    }

    /** Like the library, tracks nothing before init. */
    public static void z(Activity activity) {
        if (sConfig != null) {
            sResumedPage = activity.getClass().getName();
        }
    }

    public static void A(Activity activity) {
        if (sConfig != null && activity.getClass().getName().equals(sResumedPage)) {
            sResumedPage = null;
        }
    }
}
