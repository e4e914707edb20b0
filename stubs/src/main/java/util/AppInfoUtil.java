// Stand-in for the weather SDK's app helper: a user id created once per install and kept in
// preferences.
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppInfoUtil {

    public static String getUserId(Context context) {
        return getStoredId(context, "user_id");
    }

    static synchronized String getStoredId(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("smart_weather_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
