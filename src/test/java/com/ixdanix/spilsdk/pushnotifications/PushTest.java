package com.ixdanix.spilsdk.pushnotifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixdanix.TestBackend;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.ixdanix.spilsdk.utils.GcmMessageHandler;
import com.ixdanix.spilsdk.utils.GcmReceiver;
import com.ixdanix.spilsdk.utils.RegisterDevice;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String MESSAGE = "{\"name\":\"notification\",\"type\":\"default\",\"action\":\"show\","
            + "\"title\":\"Hi\",\"message\":\"Come back\",\"uniqueNotificationID\":\"n1\"}";
    private SpilUnityActivityWithAN activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        activity = TestBackend.startActivity();
    }

    private static long events(String name, String... texts) {
        return TestBackend.server().events().stream().filter(e -> e.get("name").equals(name)
                && List.of(texts).stream().allMatch((e.get("data") + e.get("customData"))::contains)).count();
    }

    /** GCM broadcasts the message to GcmReceiver; Android then runs the service it started. */
    private List<Notification> push(String message) {
        Application app = activity.getApplication();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmReceiver.class).putExtra("from", "1234");
        app.sendBroadcast(message == null ? gcm : gcm.putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildIntentService(GcmMessageHandler.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void enabledPushShowsNotificationOpeningTheAppAndIsReported() throws Exception {
        activity.enableNotifications();
        List<Notification> shown = push(MESSAGE);
        assertEquals(1, shown.size());
        assertEquals("Hi", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SpilUnityActivityWithAN.class.getName(), opens.getComponent().getClassName());
        assertEquals("n1", opens.getStringExtra("uniqueNotificationID"));
        TestBackend.waitFor(() -> events("notificationReceived", "\"uniqueNotificationID\":\"n1\"") == 1);
    }

    @Test
    public void disabledOrEmptyPushShowsNothing() {
        activity.enableNotifications();
        assertTrue(push(null).isEmpty());
        activity.disableNotification();
        assertTrue(push(MESSAGE).isEmpty());
    }

    @Test
    public void registerDeviceSendsInstallWithGcmIdOnFirstStartOnly() throws Exception {
        String uid = RegisterDevice.getSharedUID(activity);
        activity.registerDevice("1234");
        TestBackend.waitFor(() -> events("install", uid, "\"gcmId\":\"") == 1);
        TestBackend.startActivity().registerDevice("1234");
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag("SpilSDK").stream().anyMatch(l -> l.msg.equals("normal start")));
        assertEquals(1, events("install", uid));
    }
}
