// Stand-in for the weather SDK's device helper: the channel the host configured, and a phone id
// derived from ANDROID_ID (MD5), or a per-install random id when that is unavailable.
package util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.smart.sdk.weather.WeatherSdkManager;
import com.smart.system.infostream.common.util.MD5Util;


public class DeviceInfoUtil {

    public static String getChannel(Context context) {
        String channel = WeatherSdkManager.getInstance().getConfig().getSmartLibsChannel();
        return TextUtils.isEmpty(channel) ? "0" : channel;
    }

    public static String getPhoneId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return MD5Util.getMD5String(androidId);
        }
        return AppInfoUtil.getStoredId(context, "phone_id");
    }
}
