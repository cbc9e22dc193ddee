/*
 * Sends a prepared broadcast through the owning fragment's activity. The child click listener
 * posts it with a delay.
 */
package com.belvenix.myfragment;

import android.content.Intent;

class ChannelBroadcastRunnable implements Runnable {
    private final Intent broadcastIntent;
    final ChildClickListener childListener;
    ChannelBroadcastRunnable (ChildClickListener child, Intent intent) {
        childListener = child;
        broadcastIntent = intent;
    }

    @Override
    public void run() {
        childListener.owner.activity.sendBroadcast(broadcastIntent);
    }
}
