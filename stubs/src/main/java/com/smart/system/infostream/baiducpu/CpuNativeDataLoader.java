// Stand-in for the info-stream SDK's Baidu content-union loader: the content user id, created once
// per install (16 hex characters) and kept in preferences.
package com.smart.system.infostream.baiducpu;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.system.infostream.common.util.MD5Util;

import java.util.UUID;

public class CpuNativeDataLoader {

    public static synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("smart_info_cpu", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = MD5Util.getMD5String(UUID.randomUUID().toString()).substring(0, 16);
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }
}
