package com.ixdanix.pushnotificationlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdanix.TestBackend;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {
    private UnityPlayerNativeActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
        prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
    }

    /** The body the servlet received that contains the text. */
    private static String posted(String servlet, String text) throws Exception {
        String[] found = new String[1];
        TestBackend.waitFor(() -> TestBackend.server().received().stream()
                .filter(r -> r[0].equals("/app/" + servlet) && r[1].contains(text)).peek(r -> found[0] = r[1]).count() > 0);
        return found[0];
    }

    /** GCM broadcasts to GcmBroadcastReceiver; Android then runs the service it started. */
    private ShadowNotificationManager push(String eventType, String dataGson) {
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(activity, GcmBroadcastReceiver.class)
                .putExtra("eventType", eventType).putExtra("title", eventType).putExtra("message", "M")
                .putExtra("uniqueID", "u1").putExtra("dataGson", dataGson));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(GcmMessageHandler.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void registerDeviceEnablesNotificationsAndSendsDeviceInfo() throws Exception {
        RegistrationId.registerDevice(activity, "1234");
        String regId = GoogleCloudMessaging.getInstance(activity).register("1234");
        JsonObject info = JsonParser.parseString(posted("GCMServlet", regId)).getAsJsonObject();
        assertEquals("Back end", info.get("applicationName").getAsString());
        assertEquals("com.ixdanix.spilsdk", info.get("applicationPackage").getAsString());
        assertEquals("United States", info.get("country").getAsString());
        assertEquals("en", info.get("language").getAsString());
        assertTrue(NotificationManager.checkNotificationStatus(activity));
        assertEquals(regId, prefs.getString("regID", null));
    }

    @Test
    public void updateValuesSendsOneDataObjectPerValue() throws Exception {
        prefs.edit().putString("regID", "dev-7").commit();
        HashMap<String, String> values = new HashMap<>(Map.of("level", "5", "coins", "20"));
        GameDataManager.updateValues(activity, values);
        String sent = posted("GameDataServlet", "dev-7");
        for (String kv : new String[] {"\"key\":\"level\",\"value\":\"5\"", "\"key\":\"coins\",\"value\":\"20\""}) {
            assertTrue(sent, sent.contains("{\"deviceId\":\"dev-7\",\"packageName\":\"com.ixdanix.spilsdk\"," + kv + "}"));
        }
        assertEquals(2, JsonParser.parseString(sent).getAsJsonArray().size());
    }

    @Test
    public void pushesShowNotificationsOnlyWhenEnabled() {
        NotificationManager.enableNotifications(activity);
        Notification data = push("dataMessage", "[{\"key\":\"bonus\",\"value\":\"7\"}]").getNotification(1);
        assertEquals("7", prefs.getString("bonus", null));
        assertEquals("dataMessage", title(data));
        Intent opens = shadowOf(data.contentIntent).getSavedIntent();
        assertEquals(StatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("u1", opens.getStringExtra("uniqueID"));
        Notification promo = push("promotion", "[{\"key\":\"destination\",\"value\":\"com.example.game\"}]").getNotification(2);
        assertEquals("market://details?id=com.example.game", shadowOf(promo.contentIntent).getSavedIntent().getDataString());
        assertEquals("message", title(push("message", null).getNotification(1)));
        NotificationManager.disableNotifications(activity);
        ((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertEquals(0, push("message", null).size());
    }

    @Test
    public void statActivitySendsTheIdAndOpensTheGame() throws Exception {
        StatActivity stat = Robolectric.buildActivity(StatActivity.class,
                new Intent(activity, StatActivity.class).putExtra("uniqueID", "p1")).setup().get();
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(stat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stat.isFinishing());
        assertEquals("p1", JsonParser.parseString(posted("PushNotificationServlet", "p1")).getAsJsonObject().get("uniqueID").getAsString());
    }
}
