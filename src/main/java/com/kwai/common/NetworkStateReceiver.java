/*
 * Broadcast receiver with no state of its own; it passes each context and intent, unchanged, to
 * the static TaskDespatchManager.onReceive.
 */
package com.kwai.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for connectivity changes by TaskDespatchManager.registerNetworkStateReceiver; hands
 * each change to the tasks.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TaskDespatchManager.onReceive(context, intent);
    }
}
