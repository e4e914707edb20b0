// Stand-in for the maker's simple-mode news SDK entry.
package com.smart.system.pureinfo;

import android.app.Application;

import com.smart.system.infostream.SmartInfoConfig;
import com.smart.system.infostream.SmartInfoStream;

/**
 * Stand-in for the maker's simple-mode news SDK: a plain feed over the info-stream SDK, which it
 * sets up with the host's channel, since simple mode runs before the app's own SDK start-up.
 */
public class PureInfoSdk {
    private static final PureInfoSdk INSTANCE = new PureInfoSdk();

    private PureInfoConfig config;

    public static PureInfoSdk getInstance() {
        return INSTANCE;
    }

    public void init(Application application, PureInfoConfig config) {
        if (this.config == null) {
            SmartInfoStream.getInstance().init(application, SmartInfoConfig.obtain().setSmartLibsChannel(config.getChannel()));
        }
        this.config = config;
    }
}
