// Stand-in for the info-stream SDK's preferences.
package com.smart.system.infostream;

import android.content.Context;
import android.content.SharedPreferences;

public class InfoStreamPreferences {

    private static InfoStreamPreferences sInstance;
    private final SharedPreferences mPrefs;

    private InfoStreamPreferences(Context context) {
        mPrefs = context.getSharedPreferences("smart_info_stream", Context.MODE_PRIVATE);
    }

    public static synchronized InfoStreamPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InfoStreamPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public long getLastUploadLogTime() {
        return mPrefs.getLong("last_upload_log_time", 0);
    }

    public void setLastUploadLogTime(long time) {
        mPrefs.edit().putLong("last_upload_log_time", time).apply();
    }
}
