// Stand-in for the info-stream SDK's screen-state watcher: while it has listeners, a receiver for
// screen off / user present / screen on reports state 0 / 1 / 2.
package com.smart.system.infostream.common.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DisplayChangeManager extends BroadcastReceiver {

    public interface DisplayChangeListener {
        void onDisplayStateChange(int state);
    }

    private static DisplayChangeManager sInstance;
    private final Context mContext;
    private final List<DisplayChangeListener> mListeners = new CopyOnWriteArrayList<>();

    private DisplayChangeManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DisplayChangeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DisplayChangeManager(context);
        }
        return sInstance;
    }

    public synchronized void addListener(DisplayChangeListener listener) {
        if (mListeners.isEmpty()) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            mContext.registerReceiver(this, filter);
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(DisplayChangeListener listener) {
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            mContext.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int state = Intent.ACTION_SCREEN_OFF.equals(action) ? 0 : Intent.ACTION_USER_PRESENT.equals(action) ? 1 : 2;
        for (DisplayChangeListener l : mListeners) {
            l.onDisplayStateChange(state);
        }
    }
}
