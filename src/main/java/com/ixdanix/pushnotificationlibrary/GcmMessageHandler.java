package com.ixdanix.pushnotificationlibrary;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * IntentService runs onHandleIntent for one intent at a time on its own worker thread.
 */
public class GcmMessageHandler extends IntentService
{
    public GcmMessageHandler()
    {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        String title = extras.getString("title");
        String mes = extras.getString("message");
        String eventType = extras.getString("eventType");
        String uniqueID = extras.getString("uniqueID");

        // Nothing is shown unless "notificationStatus" is true. A missing or unknown eventType
        // also shows nothing, but the wake lock below is still released.
        if (eventType != null && NotificationManager.checkNotificationStatus(this))
        {
            if (eventType.equals("dataMessage"))
            {
            	//If the event is set to type dataMessage, get the "dataGson", which is a json string. Also get the title and message to display.
            	String dataJson = extras.getString("dataGson");

                Gson gson = new Gson();
                ArrayList<DataObject> data = gson.fromJson(dataJson, new TypeToken<ArrayList<DataObject>>() {}.getType());
                //Store the additional data sent from the server.
                NotificationManager.storeData(data, this);
                NotificationManager.showNotification(this, title, mes, uniqueID);
            }
            else if (eventType.equals("promotion"))
            {
                String dataJson = extras.getString("dataGson");

                Gson gson = new Gson();
                ArrayList<DataObject> data = gson.fromJson(dataJson, new TypeToken<ArrayList<DataObject>>() {}.getType());

                // Only the first entry is read. Its value becomes the store package id in the
                // promotion link.
                if (data != null)
                {
                    String destination = data.get(0).getValue();
                    NotificationManager.showPromotionNotification(this, title, mes, destination);
                }
            }
            else if (eventType.equals("message"))
            {
            	NotificationManager.showNotification(this, title, mes, uniqueID);
            }
        }

        // The log line runs for every intent, whether or not a notification was shown.
        Log.i("GCM", "Received : (" + messageType + ")  " + title + " " + mes);

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
