/*
 * Asks Android for runtime permissions on Unity's behalf and reports each outcome to the Unity
 * object "SpilSDK" as a PermissionResponse message carrying the permission and a granted flag.
 * requestPermission answers at once when the permission is already held; otherwise it first shows
 * the given reason when Android says a rationale is due. requestAllDangerousPermissions sends no
 * message itself, so only results passed back through onRequestPermissionsResult reach Unity.
 */
package com.ixdanix.spilsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.google.gson.JsonObject;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class PermissionUtil {

    /**
     * Every request made here carries this code, but onRequestPermissionsResult does not check it.
     */
    public static final int REQUEST_CODE = 1750;

    /**
     * Asks in one request for every dangerous permission the manifest asks for that is not granted yet.
     */
    public static void requestAllDangerousPermissions(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        ArrayList<String> permissions = new ArrayList<String>();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled; the array is null
            // when the manifest asks for no permissions.
            String[] requested = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    try {
                        PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
                        // Masking with PROTECTION_MASK_BASE drops the flag bits above the base
                        // level, so a dangerous permission whose level carries extra flags still
                        // matches.
                        if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                                && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A permission the system does not define is skipped on its own, and the
                        // loop moves on to the next one.
                        LoggingUtil.d("Permission " + permission + " not known, skipped");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the package fails, the list stays empty and no request is made.
            LoggingUtil.e("Own package not found: " + e.getMessage());
        }
        // When every dangerous permission is already granted, nothing is requested and Unity gets
        // no message.
        if (!permissions.isEmpty()) {
            activity.requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE);
        }
    }

    public static void requestPermission(final Activity activity, final String permission, final String reason) {
        // The permission is already held, so Unity is told granted=true with no dialog and no
        // request.
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            sendPermissionResponse(permission, true);
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            // Not cancelable, so the request always follows the reason. Unity may call this on its
            // own thread, so the dialog is made on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(reason)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
                                }
                            })
                            .show();
                }
            });
        } else {
            // No rationale is due, either on a first ask or after the user chose not to be asked
            // again; in the second case Android answers denied without showing its dialog.
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }

    /**
     * The arrays are empty when the request was cancelled; then Unity hears nothing.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            // grantResults runs in step with permissions, so each pair gives one message; for
            // example, two permissions with only the first granted give two messages, true then
            // false.
            sendPermissionResponse(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private static void sendPermissionResponse(String permission, boolean granted) {
        JsonObject response = new JsonObject();
        response.addProperty("permission", permission);
        response.addProperty("granted", granted);
        // The message text looks like {"permission":"android.permission.CAMERA","granted":true}.
        UnityPlayer.UnitySendMessage("SpilSDK", "PermissionResponse", response.toString());
    }
}
