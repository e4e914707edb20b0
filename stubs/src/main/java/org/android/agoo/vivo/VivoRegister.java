// Stand-in for the Umeng vendor push registrar of vivo. The vendor push service is not present
// here, so there is no vendor channel to connect; it records that registration was asked for.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    private static boolean sRegistered;

    public static void register(Context context) {
        sRegistered = true;
    }
}
