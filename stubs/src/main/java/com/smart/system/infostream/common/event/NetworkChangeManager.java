// Stand-in for the info-stream SDK's connectivity watcher: while it has listeners, a receiver for
// CONNECTIVITY_ACTION on the SDK's application context tells them whether a network is up.
package com.smart.system.infostream.common.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.system.infostream.InfoStreamManager;
import com.smart.system.infostream.common.network.utils.NetWorkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkChangeManager extends BroadcastReceiver {

    private static final NetworkChangeManager INSTANCE = new NetworkChangeManager();
    private final List<NetworkChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private Context mRegisteredContext;

    public static NetworkChangeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addNetworkChangeListener(NetworkChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        Context context = InfoStreamManager.getInstance().getContext();
        if (mRegisteredContext == null && context != null) {
            mRegisteredContext = context;
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeNetworkChangeListener(NetworkChangeListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mRegisteredContext != null) {
            mRegisteredContext.unregisterReceiver(this);
            mRegisteredContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetWorkUtils.isNetworkAvailable(context);
        for (NetworkChangeListener l : mListeners) {
            l.onNetworkStateChange(context, available);
        }
    }
}
