/*
 * Keeps an on/off switch for push notifications in the app's private preferences and, when it is
 * on, posts a system notification built from a pushed message. showNotification reads the switch
 * through checkNotificationStatus and hands the build step to a Handler. The notification opens
 * the app's launch activity with the notification id, destination and payload as extras, and a
 * received event then goes out through SpilSdk. All three preference methods share the file named
 * after the package and the "notificationStatus" key.
 */
package com.ixdanix.spilsdk.pushnotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.ixdanix.spilsdk.SpilSdk;

import org.json.JSONObject;

public class NotificationManager {

    public static String TAG = "notificationmanager";

    /**
     * Will enable push notifications and will save the status
     */
    public static void enableNotifications(Context context) {

        // The preferences file named after the package also holds the values written by
        // DeviceUtil, GCMUtils and RegisterDevice. apply() makes the new status visible in memory
        // at once and writes it to disk in the background.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("notificationStatus", true); // value to store
        editor.apply();

    }

    /**
     * Will disable push notifications and will save the status
     */
    public static void disableNotifications(Context context) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("notificationStatus", false); // value to store
        editor.apply();
    }

    /**
     * Checks if notifications are enabled
     */
    public static boolean checkNotificationStatus(Context context) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        // Defaults to false, so notifications stay off until enableNotifications has been called
        // once on this install.
        return sp.getBoolean("notificationStatus", false);
    }

    /**
     * Shows a notification
     */
    public static void showNotification(final Context context, final String title, final String message, final String uniqueNotificationID, final String destination, final JSONObject payload) {

        // When the switch is off, the message is dropped silently and no received event is sent.
        if (checkNotificationStatus(context)) {

            // new Handler() binds to the calling thread's Looper, so the caller must be on a
            // thread that has one. The runnable runs later on that same thread, after this method
            // has returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {

                    try {

                        String packageName = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = packageManager.getResourcesForApplication(applicationInfo);
                        // The app's own launcher icon serves as the small icon and, decoded to a
                        // bitmap, as the large icon.
                        int smallIconResID = applicationInfo.icon;
                        Bitmap largeIconImage = BitmapFactory.decodeResource(resources, smallIconResID);

                        // Sound and vibration use the system defaults, and the green light blinks
                        // 300 ms on and 100 ms off. Auto-cancel removes the notification once it
                        // is tapped.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(smallIconResID)
                                .setLargeIcon(largeIconImage)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                .setAutoCancel(true)
                                .setLights(Color.GREEN, 300, 100);

                        // Tapping reopens the app's launch activity. The extras always carry the
                        // notification id, and carry the destination and payload only when they
                        // are non-null.
                        Intent resultIntent = packageManager.getLaunchIntentForPackage(packageName);
                        resultIntent.putExtra("uniqueNotificationID", uniqueNotificationID);

                        if (destination != null){
                            resultIntent.putExtra("destination", destination);
                        }

                        if (payload != null) {
                            // The payload travels as its JSON text, because Intent has no putExtra
                            // overload for a JSONObject.
                            resultIntent.putExtra("payload", payload.toString());
                        }

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addNextIntent(resultIntent);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                        // overwrites its extras, so the latest notification's extras replace those
                        // of earlier ones.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(resultPendingIntent);
                        // With a fixed id, each new notification replaces the one already shown
                        // instead of stacking under it.
                        int mNotificationId = 1234;

                        android.app.NotificationManager mNotificationManager =
                                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(mNotificationId, mBuilder.build());

                        Log.d(TAG, "show notification done");

                        // This event is reported only after notify succeeds. A
                        // NameNotFoundException from the package lookup skips both the
                        // notification and this event.
                        SpilSdk.getInstance(context).sendNotificationEvent(uniqueNotificationID, "notificationReceived");

                    } catch (PackageManager.NameNotFoundException e) {

                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
