// Stand-in for the Umeng vendor push registrar of OPPO. The vendor push service is not present
// here, so there is no vendor channel to connect; it records that registration was asked for.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    private static boolean sRegistered;

    public static void register(Context context, String appKey, String appSecret) {
        sRegistered = true;
    }
}
