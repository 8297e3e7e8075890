/*
 * Obtains the device's GCM registration id and records what happened in public static flags. It
 * reuses the id stored in the package preferences unless the app version changed or no id is
 * stored. getGCMID checks Play services, compares the installed versionCode with the stored
 * "appVersion" value, and registers through GoogleCloudMessaging when needed. It then notes
 * whether the id differs from the stored one and saves the new id. Callers read the
 * last_gcm_call_* fields after a call and clear the change flags with flushState.
 */
package com.ixdanix.spilsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMUtils {


    /**
     * The id-change flag and the old id are cleared only by flushState, so a change stays reported
     * across later calls until then.
     */
    public static boolean last_gcm_call_gcmid_changed = false;
    public static String last_gcm_call_old_gcm_id = null;

    public static boolean last_gcm_call_version_changed = false;
    public static boolean last_gcm_call_failed = false;
    public static int last_gcm_call_old_version = -1;
    public static int last_gcm_call_new_version = -1;

    private static String TAG = "GcmUtilsSpilSDK";

    public static String getGCMID(Context context, String gcmProjectID) {

        // Without Play services, nothing is read or stored and only the failed flag is updated.
        if (!checkPlayServices(context)) {

            last_gcm_call_failed = true;
            return null;
        }

        last_gcm_call_failed = false;
        last_gcm_call_version_changed = false;

        int appVersion = -1;
        boolean shouldRegisterNeedForVersion = false;
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
            // RegisterDevice.checkAppStart writes this same key but calls getGCMID first, so the
            // value read here is still the version from the previous launch. A first install reads
            // -1, which differs from the installed versionCode, so the device registers.
            int storedVersion = sp.getInt("appVersion", -1);

            last_gcm_call_old_version = storedVersion;
            last_gcm_call_new_version = appVersion;

            if (appVersion != storedVersion) {

                shouldRegisterNeedForVersion = true;
            }

        } catch (Exception e) {

            // If the version lookup fails, appVersion stays -1 and the stored id is reused when
            // one is present.
            Log.e(TAG, "error determining version " + e.getMessage());
        }

        String registration;

        if (shouldRegisterNeedForVersion) {

            Log.d(TAG, "app version changed, register new gcm");
            registration = registerGCM(context, gcmProjectID);
            last_gcm_call_version_changed = true;

        } else {

            registration = sp.getString("gcm_id", null);

            if (registration == null) {

                Log.d(TAG, "no previous gcm id stored. regiter new gcm");
                registration = registerGCM(context, gcmProjectID);
            }
        }

        // This is read before the new id is saved, so it holds the previous id for comparison.
        // When the stored id was reused, both values are equal and no change is flagged.
        String oldgcm = sp.getString("gcm_id", null);

        if ((oldgcm != null) && (registration != null) && (!oldgcm.equals(registration))) {

            last_gcm_call_old_gcm_id = oldgcm;
            Log.d(TAG, "gcm id is changed from " + oldgcm);
            last_gcm_call_gcmid_changed = true;
        }

        // A failed registration returns null and leaves the stored id untouched.
        if (registration != null) {

            //also add new gcm id to shared prefs
            sp.edit().putString("gcm_id", registration).apply();
            sp.edit().putInt("app_version", appVersion).apply();
        }

        return registration;
    }


    /**
     * The failed flag and the version numbers are left as they are.
     */
    public static void flushState() {

        last_gcm_call_gcmid_changed = false;
        last_gcm_call_old_gcm_id = null;
        last_gcm_call_version_changed = false;
    }

    private static String registerGCM(Context context, String gcmProjectID) {

        String gcmReg = null;

        // A null project id skips registration and yields null.
        if (gcmProjectID != null) {

            try {

                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                // register makes a network round trip; RegisterDevice calls this from an
                // AsyncTask's background method. Any exception is printed and the method returns
                // null.
                gcmReg = gcm.register(gcmProjectID);

                Log.i(TAG, "received new gcm id " + gcmReg);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return gcmReg;
    }

    public static boolean checkPlayServices(Context context) {

        boolean playServiceAvailable;

        Log.d(TAG, "check playservices");

        // Any result other than SUCCESS counts as unavailable.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {

            playServiceAvailable = false;

        } else {

            Log.d(TAG, "available");
            playServiceAvailable = true;
        }

        return playServiceAvailable;
    }


}
