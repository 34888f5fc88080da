package com.gardavik.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardavik.listeners.ActionListener;

/**
 * Receives the app's permission-changed broadcast.
 */
public class PermissionBroadcast extends BroadcastReceiver {
    private final ActionListener listener;

    public PermissionBroadcast(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onPermissionChanged();
    }
}
