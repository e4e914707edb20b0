// Stand-in for the info-stream SDK's state holder: the application context, and per position id
// whether the host sent the user to another page over the feed (the feed then stays paused once).
package com.smart.system.infostream;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class InfoStreamManager {

    private static final InfoStreamManager INSTANCE = new InfoStreamManager();
    private final Set<String> mJumpedPosIds = new HashSet<>();
    private Context mContext;

    public static InfoStreamManager getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized void setIsJumpOtherPage(String posId, boolean jumped) {
        if (jumped) {
            mJumpedPosIds.add(posId);
        } else {
            mJumpedPosIds.remove(posId);
        }
    }

    /**
     * Returns whether the flag was set, and clears it.
     */
    public synchronized boolean consumeJumpOtherPage(String posId) {
        return mJumpedPosIds.remove(posId);
    }
}
