// Stand-in for the maker's CPS shopping SDK entry.
package com.smart.system.cps;

import android.content.Context;

/**
 * Stand-in for the maker's CPS shopping SDK entry: it keeps the app's configuration and OAID so the
 * app's start-up continues; no shopping service is reached.
 */
public class SmartCPS {
    private static final SmartCPS INSTANCE = new SmartCPS();

    private Context context;
    private SmartCPSConfig config;
    private String oaid;

    public static SmartCPS getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SmartCPSConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
