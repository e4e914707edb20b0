/*
 * Relays the system's once-a-minute ACTION_TIME_TICK broadcast to registered listeners. register
 * installs the receiver on the Application, and after that each tick calls onTimeTick on every
 * listener, last added first.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.system.infostream.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeChangedManager {
    private static TimeChangedManager INSTANCE = new TimeChangedManager();
    private boolean mRegistered = false;
    private List<OnTimeChangedListener> mListeners = new ArrayList<OnTimeChangedListener>();

    private TimeChangedManager() {
    }

    public static TimeChangedManager getInstance() {
        return INSTANCE;
    }

    private void notifyTimeTick() {
        if (!CommonUtils.isEmpty(mListeners)) {
            // Runs from the end of the list, so a listener that removes itself inside onTimeTick
            // does not shift the listeners still to be called.
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                mListeners.get(i).onTimeTick();
            }
        }

    }

    public void addListener(OnTimeChangedListener listener) {
        JsonUtils.addUnique(mListeners, listener);
    }

    public void register(Application application) {
        // The receiver is never unregistered. This flag keeps a second register call from adding
        // another receiver, which would deliver each tick twice.
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action)) {
                    DebugLogUtil.debug("TimeChangedManager", "onReceive ACTION_TIME_TICK");
                    notifyTimeTick();
                }
            }

        }, new IntentFilter(Intent.ACTION_TIME_TICK));

    }

    public void removeListener(OnTimeChangedListener listener) {
        // Null is ignored; removing a listener that is not registered has no effect.
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public interface OnTimeChangedListener {
        void onTimeTick();
    }
}
