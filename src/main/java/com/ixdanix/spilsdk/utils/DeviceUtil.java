/*
 * Tracks app sessions in static state backed by the package's private preferences. startSession
 * records a monotonic start time and picks a session id, reusing the stored one when the previous
 * session stopped within the timeout. stopSession and getTotalTimeOpen each add the time since the
 * last checkpoint to a stored running total and move the checkpoint forward, so each interval is
 * counted once. stopSession also stores the stop time and session id that the next startSession
 * compares against.
 */
package com.ixdanix.spilsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class DeviceUtil {

    private static String TAG = "SpilSDK";
    private static String SI_TIMEOUT = "sessionTimeout";
    private static String tto_key = "total_time_open";
    private static String lt_key = "last_time_open";
    private static String si_key = "sessionId";
    /**
     * start and end are System.nanoTime readings, which mean something only as differences within
     * one process. startSession must run first to set start.
     */
    private static String sessionId;
    private static long start = 0;
    private static long end = 0;

    /**
     * Will start the current session and will set the sessionID
     */
    public static void startSession(Context context) {

        DeviceUtil.start = System.nanoTime();
        sessionId = calculateSessionId(context);
    }

    /**
     * Stop session and set the totalTimeOpen
     */
    public static void stopSession(Context context) {

        DeviceUtil.end = System.nanoTime();
        storeTotalTimeOpen(context);
        storeLastSession(context);
    }

    /**
     * Will calculate the totalTimeOpen
     */
    private static void storeTotalTimeOpen(Context context) {

        // Example: start at 2,000,000,000 ns and end at 7,000,000,000 ns adds 5,000,000,000 ns
        // (5000 ms) to the stored total.
        long elapsedTime = DeviceUtil.end - DeviceUtil.start;

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);

        long tto = sp.getLong(tto_key, 0);
        long newtto = tto + elapsedTime;

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(tto_key, newtto); // value to store
        editor.apply();

        Log.d(TAG, "increment TTO with elapsed time: " + (elapsedTime / 1000000) + "ms, NEW TTO: = " + (newtto / 1000000) + "ms");
        // Moving start up to end makes the next call count only time after this point. That way
        // getTotalTimeOpen followed by stopSession does not add the same interval twice.
        DeviceUtil.start = DeviceUtil.end;
    }

    /**
     * Returns the current total time that the app is opened.
     *
     * @return - total time open
     */
    public static String getTotalTimeOpen(Context context) {

        DeviceUtil.end = System.nanoTime();

        Log.d(TAG, " get TTO at end " + DeviceUtil.end / 1000000 + "ms");
        storeTotalTimeOpen(context);
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        long totalTimeOpenInNS = sp.getLong(tto_key, 0);
        // The total is stored in nanoseconds and returned as whole milliseconds; integer division
        // drops the remainder.
        long totalTimeOpenInMS = totalTimeOpenInNS / 1000000;

        return String.valueOf(totalTimeOpenInMS);
    }

    public static String getSessionId() {

        return sessionId;
    }

    public static void setSessionId(String sessionId) {

        DeviceUtil.sessionId = sessionId;
    }

    private static void storeLastSession(Context context) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // This uses wall-clock time rather than nanoTime because a later process compares it, and
        // nanoTime readings share no origin across processes.
        editor.putLong(lt_key, System.currentTimeMillis()); // value to store
        editor.putString(si_key, sessionId); // value to store
        editor.apply();
    }

    /**
     * Will calculate the session id, reusing the stored one while within the session timeout
     */
    private static String calculateSessionId(Context context) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        long lastime = sp.getLong(lt_key, 0);
        String newSessionId;

        if (lastime != 0) {

            long elapsedTime = System.currentTimeMillis() - lastime;
            double inSeconds = elapsedTime / 1000.0;

            // The timeout is read in seconds from the sessionTimeout preference, defaulting to 30.
            // Example: a session stopped 45 s ago gives 45.0 > 30 and a new id; one stopped 20 s
            // ago reuses the stored id.
            if (inSeconds > sp.getInt(SI_TIMEOUT, 30)) {

                newSessionId = generateSessionId();

            } else {

                // If no id was stored, a freshly generated one serves as the fallback.
                newSessionId = sp.getString(si_key, generateSessionId());
            }
        } else {

            // lt_key stays 0 until the first stopSession on this install, so the first session
            // always gets a new id.
            newSessionId = generateSessionId();
        }

        return newSessionId;
    }

    /**
     * Will generate a new unique session id
     */
    private static String generateSessionId() {

        return UUID.randomUUID().toString();
    }
}
