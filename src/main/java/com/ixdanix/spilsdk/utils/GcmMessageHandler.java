/*
 * Handles pushed GCM intents on the IntentService worker thread by parsing the JSON in the
 * "message" extra. For a notification whose action is show, it passes the title, text, id,
 * destination and the whole JSON to NotificationManager.showNotification. Afterwards it releases
 * the wake lock held by the receiver that started the service.
 */
package com.ixdanix.spilsdk.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixdanix.spilsdk.pushnotifications.NotificationManager;

import java.util.Arrays;

import org.json.JSONObject;

public class GcmMessageHandler extends IntentService {

    private String TAG = "gcmmessagehandler";

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        Log.d(TAG, "handle incoming notification");

        // Intents without a message extra are only logged.
        if (!extras.containsKey("message")) {

            Log.e(TAG, "no message found in message");

        } else {

            try {

                JSONObject event = new JSONObject(extras.getString("message"));
                // name, type and action are required. getString throws JSONException when any of
                // them is missing, and the catch below logs it and skips the message.
                String event_name = event.getString("name");
                String notificationType = event.getString("type");
                String action = event.getString("action");

                if (event_name.equals("notification")) {

                    // title, message, uniqueNotificationID and destination are optional and stay
                    // null when absent.
                    String title = null;

                    if (event.has("title")) {

                        title = event.getString("title");
                    }

                    String messageString = null;

                    if (event.has("message")) {

                        messageString = event.getString("message");
                    }

                    String uniqueNotificationID = null;

                    if (event.has("uniqueNotificationID")) {

                        uniqueNotificationID = event.getString("uniqueNotificationID");
                    }

                    String destination = null;

                    if (event.has("destination")) {

                        destination = event.getString("destination");
                    }

                    if (action.equals("show")) {

                        // The whole event is passed as the payload, so the opened activity
                        // receives every field, these ones included.
                        NotificationManager.showNotification(this, title, messageString, uniqueNotificationID, destination, event);

                    } else if (action.equals("hide")) {

                        // A hide action only writes a log entry, and only for the hidden type;
                        // nothing is removed from the notification tray.
                        if (notificationType.equals("hidden")) {

                            // hidden notifications are only logged on the device
                            Log.d(TAG, " hidden notification ");
                        }
                    }
                }

            } catch (Exception e) {

                // Catching here stops a malformed message from skipping the wake lock release
                // below.
                Log.e(TAG, "error parsing notification " + Arrays.toString(e.getStackTrace()));
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmReceiver.completeWakefulIntent(intent);
    }
}
