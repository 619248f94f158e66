/*
 * Declares a broadcast receiver whose onReceive does nothing, so any broadcast delivered to it is
 * ignored.
 */
package com.lanredor.blinkp2p.getdata.BroadReceive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeOutBroad extends BroadcastReceiver {
    public TimeOutBroad() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
