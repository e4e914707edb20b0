// Stand-in for the maker's upgrade checker. There is no upgrade server here, so a check finds no
// update, no upgrade dialog is shown and key events pass through.
package com.ssui.appupgrade.impl;

import android.app.Activity;
import android.view.KeyEvent;

public class MyUpgrade {
    private static final MyUpgrade INSTANCE = new MyUpgrade();
    private Activity activity;
    private boolean incUpgrade;
    private String channel;
    private String abi;

    public static MyUpgrade getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setIsIncUpgrade(boolean incUpgrade) {
        this.incUpgrade = incUpgrade;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAbi(String abi) {
        this.abi = abi;
    }

    /** Finds no newer version, so nothing is offered. */
    public void checVersion() {
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void unInit(boolean force) {
        activity = null;
    }
}
