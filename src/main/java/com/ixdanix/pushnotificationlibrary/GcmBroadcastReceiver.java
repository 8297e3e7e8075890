package com.ixdanix.pushnotificationlibrary;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    /**
     * new Intent(intent) copies the extras, so the message payload reaches GcmMessageHandler as
     * received.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Hand the GCM message on to GcmMessageHandler, keeping the device awake until it is handled.
        startWakefulService(context, new Intent(intent).setClass(context, GcmMessageHandler.class));
    }
}
