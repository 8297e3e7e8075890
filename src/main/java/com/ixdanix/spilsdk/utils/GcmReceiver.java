package com.ixdanix.spilsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Copies the broadcast intent, so GcmMessageHandler gets the same action and extras.
 */
public class GcmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Hand the GCM message on to GcmMessageHandler, keeping the device awake until it is handled.
        startWakefulService(context, new Intent(intent).setClass(context, GcmMessageHandler.class));
    }
}
