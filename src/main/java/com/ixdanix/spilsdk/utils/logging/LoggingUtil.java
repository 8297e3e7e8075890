/*
 * Writes each message to Android's log under the tag "SpilSDK" and appends a copy, prefixed by its
 * level letter, to a shared buffer that getLog reads and clearLog empties.
 */
package com.ixdanix.spilsdk.utils.logging;

import android.util.Log;

/**
 * Logs the SDK's messages and keeps them for getLog until clearLog.
 */
public class LoggingUtil {

    private static final String TAG = "SpilSDK";
    /**
     * The buffer grows without limit until clearLog is called; all access goes through
     * synchronized static methods, so every thread shares one lock.
     */
    private static final StringBuilder log = new StringBuilder();

    public static void v(String message) {
        Log.v(TAG, message);
        keep("V", message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
        keep("D", message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
        keep("E", message);
    }

    private static synchronized void keep(String level, String message) {
        // For example, d("hi") appends "D/hi" followed by a newline.
        log.append(level).append('/').append(message).append('\n');
    }

    public static synchronized String getLog() {
        return log.toString();
    }

    public static synchronized void clearLog() {
        log.setLength(0);
    }
}
