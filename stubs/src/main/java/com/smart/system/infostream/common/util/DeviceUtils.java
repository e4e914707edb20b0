// Stand-in for the info-stream SDK's device helper: device name and dp conversion.
package com.smart.system.infostream.common.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
