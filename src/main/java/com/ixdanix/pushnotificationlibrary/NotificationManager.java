package com.ixdanix.pushnotificationlibrary;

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
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;

/**
 * Static helpers over one SharedPreferences file named after the app package. It holds
 * "notificationStatus", "createdStatus", "regID", "isIdSent" and any keys sent by the server.
 */
public class NotificationManager
{
	/**
	 * Changes the shared preferences so it allows the application to show notifications.
	 */
	public static void enableNotifications(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean("notificationStatus", true);
		// "createdStatus" stays true after disableNotifications. Because of that, registerDevice
		// will not turn notifications back on once the user has switched them off.
		editor.putBoolean("createdStatus", true);

		editor.apply();
	}

	/**
	 * Changes the shared preferences so it does not allow the application to show notifications.
	 */
	public static void disableNotifications(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean("notificationStatus", false);

		editor.apply();
	}

	/**
	 * Gets the "notificationStatus" from the shared preferences.
	 */
	public static boolean checkNotificationStatus(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The default is false, so notifications stay off until enableNotifications has run at
        // least once.
        return sharedPreferences.getBoolean("notificationStatus", false);
	}

	/**
	 * Gets the "createdStatus" from the shared preferences.
	 */
	public static boolean createdStatus(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("createdStatus", false);
	}

	/**
	 * Store additional data sent from the server as shared preferences
	 * @param data
	 * @param context
	 */
	public static void storeData(ArrayList<DataObject> data, Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

	    // Server keys share the file with the library's own keys, so a key such as "regID" or
	    // "notificationStatus" overwrites them. If a key appears twice, the later entry wins.
	    for (int i=0; i<data.size(); i++)
	    {
	    	//Iterate trough the ArrayList and get key, value pairs.
	    	editor.putString(data.get(i).getKey(), data.get(i).getValue());
	    }

		editor.apply();
		Log.i("GCM", "Additional data saved! Data: " + data.toString());
	}

	/**
	 * Show a notification with the message title and message body. Opens the StatActivity with the uniqueID when clicked.
	 */
	public static void showNotification(final Context context, final String title, final String mes, final String uniqueID)
	{
		// The Handler binds to the calling thread's looper, so that thread must have one.
		Handler handler = new Handler();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					//Get the app icon in order to display it in the notification
					String packageName = context.getPackageName();
					PackageManager pm = context.getPackageManager();
					ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
					Resources res = pm.getResourcesForApplication(applicationInfo);
					// The app's launcher icon is used both as the small icon and, decoded to a
					// bitmap, as the large icon.
					int icon = applicationInfo.icon;
					Bitmap appIconBmp = BitmapFactory.decodeResource(res, icon);
					//Build a simple notification.
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(icon).setLargeIcon(appIconBmp).setContentTitle(title).setContentText(mes).setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE).setAutoCancel(true).setLights(Color.GREEN, 300, 100);
					//Make sure new activity is not added to the activity stack and that when the user presses back, he goes back to Unity.
					Intent resultIntent = new Intent(context, StatActivity.class);
					resultIntent.putExtra("uniqueID", uniqueID);
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
					stackBuilder.addParentStack(UnityPlayerNativeActivity.class);
					stackBuilder.addNextIntent(resultIntent);
					// Request code 0 with FLAG_UPDATE_CURRENT means a newer message replaces the
					// uniqueID extra in the pending intent an older notification still holds.
					PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					//Show the notification.
					android.app.NotificationManager mNotificationManager =(android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// mId allows you to update the notification later on.
					mNotificationManager.notify(1, mBuilder.build());
		        }
				catch(PackageManager.NameNotFoundException e)
				{
					// This is reached only if the app's own package lookup fails; no notification
					// is shown then.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Show a notification with the message title and message body. Opens the store page of the destination package when clicked.
	 */
	public static void showPromotionNotification(final Context context, final String title, final String mes, final String destination)
	{
		Handler handler = new Handler();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					//Get the app icon in order to display it in the notification
					String packageName = context.getPackageName();
					PackageManager pm = context.getPackageManager();
					ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
					Resources res = pm.getResourcesForApplication(applicationInfo);
					int icon = applicationInfo.icon;
					Bitmap appIconBmp = BitmapFactory.decodeResource(res, icon);
					//Build the notification.
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(icon).setLargeIcon(appIconBmp).setContentTitle(title).setContentText(mes).setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE).setAutoCancel(true).setLights(Color.GREEN, 300, 100);
					//Make sure new activity is not added to the activity stack and that when the user presses back, he goes back to Unity.
					Intent resultIntent = new Intent(Intent.ACTION_VIEW);
					resultIntent.setData(Uri.parse("market://details?id=" + destination));
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
					stackBuilder.addParentStack(UnityPlayerNativeActivity.class);
					stackBuilder.addNextIntent(resultIntent);
					PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					//Show the notification.
					android.app.NotificationManager mNotificationManager =(android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// mId allows you to update the notification later on.
					mNotificationManager.notify(2, mBuilder.build());
		        }
				catch(PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
}
