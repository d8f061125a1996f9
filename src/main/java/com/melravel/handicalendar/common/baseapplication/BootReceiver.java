package com.melravel.handicalendar.common.baseapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;

/**
 * The BroadcastReceiver that receives the device startup event. When the
 * boot completes this will be called and trigger a request to sync all
 * data items to the server.
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * Runs when the device finishes booting. It asks WhaleSynchronizer to sync all data items, not
     * just one kind of item.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logg.d("BootReceiver: Device has booted up");
        WhaleSynchronizer.syncAll();
    }
}
