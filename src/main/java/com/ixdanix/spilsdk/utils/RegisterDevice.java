/*
 * Registers the device on a background thread each time register is called. It fetches the GCM id
 * through GCMUtils and works out from the stored versionCode whether this is a first install, an
 * update or a normal start. For an install or update it tracks an event carrying the id. The
 * "appVersion" preference is shared with GCMUtils, which reads it before checkAppStart overwrites
 * it. getSharedUID keeps a persistent user id in the same preferences, seeded from
 * UserIDGenerator.
 */
package com.ixdanix.spilsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;

public class RegisterDevice {

    public static String TAG = "SpilSDK";
    private static String APP_VERSION = "appVersion";

    public static void register(final Context context, final String projectID) {

        // The GCM registration inside getGCMID does network work, so everything runs in
        // doInBackground. onPostExecute does nothing with the returned id.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                String registrationID;

                // This must run before checkAppStart, because checkAppStart replaces the stored
                // version that getGCMID compares against.
                registrationID = GCMUtils.getGCMID(context, projectID);

                try {

                    Log.d(TAG, "register device");
                    Event event = new Event();

                    // When Play services or registration fail, the id is null and the event is
                    // sent without a gcmId field.
                    if (registrationID != null) {

                        event.addData("gcmId", registrationID);
                    }

                    AppStart start_status = checkAppStart(context);

                    // Only install and update launches produce an event; a normal start sends
                    // nothing. The null listener means the server reply is ignored.
                    if (start_status == AppStart.FIRST_TIME) {

                        Log.d(TAG, "first time start");
                        event.setName("install");
                        SpilSdk.getInstance(context).trackEvent(event, null);

                    } else if (start_status == AppStart.UPDATE) {

                        Log.d(TAG, "update start ");
                        event.setName("update");
                        SpilSdk.getInstance(context).trackEvent(event, null);
                    }

                    if (start_status == AppStart.NORMAL) {

                        Log.d(TAG, "normal start");

                    } else {

                        Log.d(TAG, "special start");
                    }

                } catch (Exception e) {

                    // Exceptions from tracking are only printed, and the registration id is still
                    // returned.
                    e.printStackTrace();
                }

                return registrationID;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    /**
     * Stores the current versionCode on every successful call, so a second call within the same
     * version returns NORMAL.
     */
    public static AppStart checkAppStart(Context context) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        AppStart appStart = AppStart.NORMAL;

        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int lastVersionCode = sp.getInt(APP_VERSION, -1);
            int currentVersionCode = pInfo.versionCode;
            Log.d(TAG, "current version code " + currentVersionCode + " previous vc " + lastVersionCode);
            appStart = checkVersionCode(currentVersionCode, lastVersionCode);
            sp.edit().putInt(APP_VERSION, currentVersionCode).apply();

        } catch (PackageManager.NameNotFoundException e) {

            // When the lookup fails, nothing is stored and NORMAL is returned.
            Log.w(TAG, "Unable to determine current app version from pacakge manager. Defenisvely assuming normal app start.");
        }

        return appStart;
    }

    /**
     * Examples: last -1 and current 5 gives FIRST_TIME; last 3 and current 5 gives UPDATE. Last 5
     * and current 3 is a downgrade, which is logged and treated as NORMAL, and equal codes give
     * NORMAL.
     */
    public static AppStart checkVersionCode(int currentVersionCode, int lastVersionCode) {

        AppStart appStart;

        if (lastVersionCode == -1) {

            appStart = AppStart.FIRST_TIME;

        } else if (lastVersionCode < currentVersionCode) {

            appStart = AppStart.UPDATE;

        } else if (lastVersionCode > currentVersionCode) {

            appStart = AppStart.NORMAL;
            Log.w(TAG, "Current version code (" + currentVersionCode + ") is less then the one recognized on last startup (" + lastVersionCode + "). Defenisvely assuming normal app start.");

        } else {

            appStart = AppStart.NORMAL;
        }
        return appStart;
    }

    /**
     * Returns the id stored under "regID". On first use it creates the id from UserIDGenerator,
     * which reads or creates a file on external storage.
     */
    public static String getSharedUID(Context context) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        String sharedUID = sp.getString("regID", null);

        // no SharedUID saved
        if (sharedUID == null) {

            Log.d(TAG, "create new uuid");
            // getUUID returns null when external storage is not mounted or the file cannot be
            // read. putString with null removes the key, so the next call tries again.
            sharedUID = UserIDGenerator.getUUID();

            // store the new sharedUID
            sp.edit().putString("regID", sharedUID).apply();
        }

        Log.d(TAG, "current uuid " + sharedUID);

        return sharedUID;
    }

    private enum AppStart {
        FIRST_TIME, UPDATE, NORMAL
    }
}
