// Stand-in for the Umeng vendor push registrar of Xiaomi. The vendor push service is not present
// here, so there is no vendor channel to connect; it records that registration was asked for.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    private static boolean sRegistered;

    public static void register(Context context, String appId, String appKey) {
        sRegistered = true;
    }
}
