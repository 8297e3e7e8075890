/*
 * Tests push notifications by sending a GCM receive broadcast, running the handler service that
 * the receiver started, and reading the notifications posted to the system. The tests cover
 * showing a notification and reporting its receipt, the cases where notifications are disabled or
 * the message is empty, and sending the install event once across two starts. Server events are
 * matched against the JSON text of their data and customData fields.
 */
package com.ixdanix.spilsdk.pushnotifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;

import com.ixdanix.TestBackend;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.ixdanix.spilsdk.utils.*;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A default notification with title "Hi", text "Come back" and id n1, used by the tests below.
     */
    private static final String MESSAGE = "{\"name\":\"notification\",\"type\":\"default\",\"action\":\"show\","
            + "\"title\":\"Hi\",\"message\":\"Come back\",\"uniqueNotificationID\":\"n1\"}";
    private SpilUnityActivityWithAN activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        activity = TestBackend.startActivity();
    }

    /** GCM broadcasts; Android runs the service the receiver started. */
    public static List<Notification> push(Class<? extends IntentService> handler, Intent message) {
        // The message is broadcast with GCM's receive action and a "from" extra, and idling the
        // main looper lets the receiver run.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Started services are taken from the queue until the handler class turns up; any other
        // service started on the way is used up and skipped.
        do started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(handler.getName()));
        // The IntentService is not run on its own here, so it is built with the captured intent
        // and handleIntent is called directly.
        Robolectric.buildIntentService(handler, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns every notification posted so far, not only those from this push.
        return shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
    }

    private static List<Notification> push(String message) {
        return push(GcmMessageHandler.class, new Intent().putExtra("message", message));
    }

    private static long events(String name, String... texts) {
        // Data and customData are joined into one string, so a text counts wherever it appears, as
        // long as every given text is found.
        return TestBackend.server().events().stream().filter(e -> e.get("name").equals(name)
                && List.of(texts).stream().allMatch((e.get("data") + e.get("customData"))::contains)).count();
    }

    @Test
    public void enabledPushShowsAndReports() throws Exception {
        activity.enableNotifications();
        Notification shown = push(MESSAGE).get(0);
        assertEquals("Hi", shadowOf(shown).getContentTitle());
        assertEquals("Come back", shadowOf(shown).getContentText());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping the notification opens this activity and passes on the notification's id.
        assertEquals(activity.getComponentName(), opens.getComponent());
        assertEquals("n1", opens.getStringExtra("uniqueNotificationID"));
        TestBackend.waitFor(() -> events("notificationReceived", "\"uniqueNotificationID\":\"n1\"") == 1);
    }

    @Test
    public void disabledOrEmptyPushShowsNothing() {
        activity.enableNotifications();
        // An intent with no "message" extra shows nothing, even while notifications are enabled.
        assertTrue(push(GcmMessageHandler.class, new Intent()).isEmpty());
        activity.disableNotification();
        // After disableNotification, a message that shows in the first test shows nothing.
        assertTrue(push(MESSAGE).isEmpty());
    }

    @Test
    public void registerDeviceSendsInstallOnFirstStartOnly() throws Exception {
        String uid = RegisterDevice.getSharedUID(activity);
        activity.registerDevice("1234");
        // The install event carries the shared uid and a gcmId.
        TestBackend.waitFor(() -> events("install", uid, "\"gcmId\":\"") == 1);
        TestBackend.startActivity().registerDevice("1234");
        // The log line "normal start" comes from the second start, so by now a second install
        // would already have been sent if there were one.
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag("SpilSDK").stream().anyMatch(l -> l.msg.equals("normal start")));
        assertEquals(1, events("install", uid));
    }
}
