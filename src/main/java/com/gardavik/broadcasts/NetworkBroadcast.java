package com.gardavik.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardavik.listeners.NetworkStatusListener;
import com.gardavik.util.NetworkUtils;

/**
 * Tells the listener whether the device is online after each connectivity change.
 */
public class NetworkBroadcast extends BroadcastReceiver {
    private final NetworkStatusListener listener;

    public NetworkBroadcast(NetworkStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNetworkChanged(NetworkUtils.isOnline(context));
    }
}
