/*
 * Checks the runtime permission flow: the permissions the activity asks for when it starts, Unity
 * being told the result, answering at once for a permission already granted, and showing a
 * rationale dialog before asking again. The tests register Android's permission definitions with
 * Robolectric's package manager beforehand so protection levels can be looked up. Unity receives a
 * PermissionResponse message holding the permission and whether it was granted.
 */
package com.ixdanix.spilsdk.utils;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.ixdanix.TestBackend;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Before
    public void start() throws Exception {
        TestBackend.reset();
        // Android's own definitions (the host's part)
        define(WRITE_EXTERNAL_STORAGE, PermissionInfo.PROTECTION_DANGEROUS);
        // Of the two registered permissions, only WRITE_EXTERNAL_STORAGE is dangerous, and it is
        // the only one the start asks for.
        define(INTERNET, PermissionInfo.PROTECTION_NORMAL);
    }

    private static void define(String name, int level) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = level;
        // The definition, with its protection level, is added to the shadow package manager where
        // the level is looked up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private static String[] requested(SpilUnityActivityWithAN activity) {
        // This is the permission array from the most recent request; it is null if no request has
        // been made.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    private static void assertGranted(String permission) {
        // Only the first Unity message is compared, so callers clear the messages first.
        assertArrayEquals(new String[] {"SpilSDK", "PermissionResponse",
                "{\"permission\":\"" + permission + "\",\"granted\":true}"}, UnityPlayer.messages.get(0));
    }

    @Test
    public void startRequestsUngrantedDangerousOnesAndUnityHearsTheResult() {
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        String[] asked = requested(activity);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, asked);
        grant(WRITE_EXTERNAL_STORAGE);
        UnityPlayer.messages.clear();
        // 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, asked, new int[] {0});
        assertGranted(WRITE_EXTERNAL_STORAGE);
        // cancelled: empty arrays
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, new String[0], new int[0]);
        // A cancelled request returns empty arrays and sends nothing more to Unity, so the message
        // count stays at 1.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void allGrantedRequestsNothing() {
        grant(WRITE_EXTERNAL_STORAGE);
        // Nothing is requested when every dangerous permission is already granted.
        assertNull(shadowOf(TestBackend.startActivity()).getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        grant(CAMERA);
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        UnityPlayer.messages.clear();
        // CAMERA is already granted, so Unity is answered at once without any request.
        activity.requestDangerousPermission(CAMERA, "why");
        assertGranted(CAMERA);
        // The last request is still the one made at start, so no new request was made for CAMERA.
        assertEquals(WRITE_EXTERNAL_STORAGE, requested(activity)[0]);
    }

    @Test
    public void deniedWithRationaleDueShowsTheReasonFirst() throws Exception {
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // The call is made on the Unity thread, and the dialog only appears once the main looper
        // has run its queued work.
        TestBackend.onUnityThread(() -> activity.requestDangerousPermission(CAMERA, "why"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("why", shadowOf(dialog).getMessage().toString());
        // Until the dialog is answered, CAMERA has not been requested.
        assertEquals(WRITE_EXTERNAL_STORAGE, requested(activity)[0]);
        // Pressing the positive button sends the request for CAMERA.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {CAMERA}, requested(activity));
    }

    @Test
    public void deniedWithoutRationaleIsRequestedAtOnce() {
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        activity.requestDangerousPermission(CAMERA, "why");
        // Without a rationale due, no dialog is shown and the request goes out at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[] {CAMERA}, requested(activity));
    }
}
