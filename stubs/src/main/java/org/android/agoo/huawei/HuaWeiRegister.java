// Stand-in for the Umeng vendor push registrar of Huawei. The vendor push service is not present
// here, so there is no vendor channel to connect; it records that registration was asked for.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    private static boolean sRegistered;

    public static void register(Application application) {
        sRegistered = true;
    }
}
