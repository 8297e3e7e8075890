/*
 * Robolectric tests of the push notification library against the test backend, covering device
 * registration, game data upload, how incoming GCM messages become notifications, and the stat
 * activity. posted waits until the server has received a request to a given servlet path whose
 * body contains a given text, then returns that body parsed as JSON, so assertions compare JSON
 * trees rather than strings. json lets expected values be written with single quotes.
 */
package com.ixdanix.pushnotificationlibrary;

import static com.ixdanix.spilsdk.pushnotifications.PushTest.push;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdanix.TestBackend;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {
    private UnityPlayerNativeActivity activity;

    @Before
    public void setUp() throws Exception {
        // reset runs first so singletons and recorded messages from earlier tests do not carry
        // over.
        TestBackend.reset();
        activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
    }

    private static Object posted(String servlet, String text) throws Exception {
        Object[] found = new Object[1];
        // peek stores every match in found, so the last matching request wins; count makes the
        // stream run.
        TestBackend.waitFor(() -> TestBackend.server().received().stream().filter(r -> r[0].equals("/app/" + servlet)
                && r[1].contains(text)).peek(r -> found[0] = JsonParser.parseString(r[1])).count() > 0);
        return found[0];
    }

    private static Object json(String text) {
        // Every single quote becomes a double quote, so an expected value cannot contain a literal
        // apostrophe.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    private Notification gcm(String eventType, String dataGson) {
        // Earlier notifications are cancelled first so the list from push holds only what this
        // message shows; an empty list gives null.
        activity.getSystemService(android.app.NotificationManager.class).cancelAll();
        List<Notification> shown = push(GcmMessageHandler.class, new Intent().putExtra("eventType", eventType)
                .putExtra("title", eventType).putExtra("uniqueID", "u1").putExtra("dataGson", dataGson));
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void registerSendsDeviceInfo() throws Exception {
        RegistrationId.registerDevice(activity, "1234");
        // The id is fetched with the same sender id and then matched against the posted body.
        String regId = GoogleCloudMessaging.getInstance(activity).register("1234");
        assertEquals(json("{'applicationName':'Back end','applicationPackage':'com.ixdanix.spilsdk','regId':'" + regId
                + "','country':'United States','language':'en'}"), posted("GCMServlet", regId));
        assertTrue(NotificationManager.checkNotificationStatus(activity));
        // Registering again with a new sender id must send the previous id as oldRegId.
        RegistrationId.registerDevice(activity, "5678");
        String newId = GoogleCloudMessaging.getInstance(activity).register("5678");
        assertEquals(regId, ((JsonObject) posted("GCMServlet", newId)).get("oldRegId").getAsString());
    }

    @Test
    public void updateValuesSendsDataObjects() throws Exception {
        // Stores the device id d7, which each uploaded entry is tagged with.
        activity.getSharedPreferences(activity.getPackageName(), 0).edit().putString("regID", "d7").commit();
        GameDataManager.updateValues(activity, new HashMap<>(Map.of("level", "5", "coins", "20")));
        String tag = "{'deviceId':'d7','packageName':'com.ixdanix.spilsdk',";
        List<?> sent = ((JsonArray) posted("GameDataServlet", "d7")).asList();
        // Each key gets its own object and their order is not fixed, hence containsAll.
        assertEquals(2, sent.size());
        assertTrue(sent.containsAll(List.of(json(tag + "'key':'level','value':'5'}"), json(tag + "'key':'coins','value':'20'}"))));
    }

    @Test
    public void pushesShowWhenEnabled() {
        NotificationManager.enableNotifications(activity);
        // A deleted_messages message shows no notification.
        assertTrue(push(GcmMessageHandler.class, new Intent().putExtra("message_type", "deleted_messages")).isEmpty());
        Notification data = gcm("dataMessage", "[{'key':'bonus','value':'7'}]");
        // The key and value pairs of a dataMessage are stored in the app's preferences, here
        // bonus=7.
        assertEquals("7", activity.getSharedPreferences(activity.getPackageName(), 0).getString("bonus", null));
        assertEquals("dataMessage", shadowOf(data).getContentTitle());
        Intent opens = shadowOf(data.contentIntent).getSavedIntent();
        assertEquals(StatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("u1", opens.getStringExtra("uniqueID"));
        Notification promo = gcm("promotion", "[{'key':'destination','value':'com.example.game'}]");
        // A promotion opens the store page of the destination package.
        assertEquals("market://details?id=com.example.game", shadowOf(promo.contentIntent).getSavedIntent().getDataString());
        assertEquals("message", shadowOf(gcm("message", null)).getContentTitle());
        NotificationManager.disableNotifications(activity);
        // After disableNotifications, the same message shows nothing.
        assertNull(gcm("message", null));
    }

    @Test
    public void statActivitySendsIdAndOpensGame() throws Exception {
        StatActivity stat = Robolectric.buildActivity(StatActivity.class,
                new Intent(activity, StatActivity.class).putExtra("uniqueID", "p1")).setup().get();
        Intent opened = shadowOf(stat).getNextStartedActivity();
        assertEquals(activity.getComponentName(), opened.getComponent());
        // The game is opened with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Opening the stat activity posts its uniqueID to the server.
        assertEquals(json("{'uniqueID':'p1'}"), posted("PushNotificationServlet", "p1"));
    }
}
