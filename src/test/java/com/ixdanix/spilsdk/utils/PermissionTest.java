package com.ixdanix.spilsdk.utils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    @Before
    public void start() throws Exception {
        TestBackend.reset();
        // the framework's permission definitions, as Android holds them (the host's part)
        define(WRITE_EXTERNAL_STORAGE, PermissionInfo.PROTECTION_DANGEROUS);
        define(INTERNET, PermissionInfo.PROTECTION_NORMAL);
    }

    private static void define(String name, int level) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = level;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private static String[] response(String permission, boolean granted) {
        return new String[] {"SpilSDK", "PermissionResponse", "{\"permission\":\"" + permission + "\",\"granted\":" + granted + "}"};
    }

    @Test
    public void startRequestsTheUngrantedDangerousOnesAndUnityHearsTheResult() {
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        grant(WRITE_EXTERNAL_STORAGE);
        UnityPlayer.messages.clear();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {GRANTED});
        assertArrayEquals(response(WRITE_EXTERNAL_STORAGE, true), UnityPlayer.messages.get(0));
    }

    @Test
    public void startWithEverythingGrantedRequestsNothing() {
        grant(WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(TestBackend.startActivity()).getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        grant(CAMERA);
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        UnityPlayer.messages.clear();
        activity.requestDangerousPermission(CAMERA, "to take photos");
        assertArrayEquals(response(CAMERA, true), UnityPlayer.messages.get(0));
        assertNotEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deniedWithRationaleDueShowsTheReasonFirst() {
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        activity.requestDangerousPermission(CAMERA, "to take photos");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("to take photos", shadowOf(dialog).getMessage().toString());
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deniedWithoutRationaleIsRequestedAtOnce() {
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        activity.requestDangerousPermission(CAMERA, "to take photos");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[] {CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void cancelledResultTellsNothing() {
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        UnityPlayer.messages.clear();
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, new String[0], new int[0]);
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
