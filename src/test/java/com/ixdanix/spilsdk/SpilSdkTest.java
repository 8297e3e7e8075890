/*
 * Runs the Unity activity under Robolectric against a test server whose address is read from the
 * "spilsdk.server.url" system property. The tests check where config values come from, how
 * packages and promotions arrive after a request, what standard data each tracked event carries
 * within one session, the call log, and how raw server answers are parsed. Two tests point the
 * property at a port with no listener to make the server unreachable, and they restore it in a
 * finally block so later starts reach the server again.
 */
package com.ixdanix.spilsdk;

import static org.junit.Assert.*;

import com.ixdanix.TestBackend;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpilSdkTest {

    /**
     * JUnit runs this before every test method, so no test depends on backend state left by an
     * earlier one.
     */
    @Before
    public void reset() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void configComesFromTheAssetUntilTheServerAnswers() throws Exception {
        String url = System.getProperty("spilsdk.server.url");
        // Binding port 0 makes the OS pick a free port, and closing the socket at the end of the
        // try leaves nothing listening there. replaceFirst then swaps only the first ":digits/" in
        // the URL, so ":8080/" becomes ":54321/" when 54321 was picked.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("spilsdk.server.url", url.replaceFirst(":\\d+/", ":" + socket.getLocalPort() + "/"));
        }
        SpilUnityActivityWithAN activity;
        try {
            // With no server reachable, maxLevel must still read "10", a value the activity has
            // without any answer.
            activity = TestBackend.startActivity();
            assertEquals("10", activity.getConfigValue("maxLevel"));
        } finally {
            // Restored in finally so that a failed assertion cannot leave later tests pointed at
            // the dead port.
            System.setProperty("spilsdk.server.url", url);
        }
        final SpilUnityActivityWithAN restarted = TestBackend.startActivity();
        // The server's "20" only replaces the earlier value once its answer arrives, so the test
        // waits for it instead of asserting at once.
        TestBackend.waitFor(() -> "20".equals(restarted.getConfigValue("maxLevel")));
        // getConfigAll gives the whole config as JSON text, where maxLevel is the number 20, not
        // the string that getConfigValue returns.
        assertEquals(20, new JSONObject(restarted.getConfigAll()).getInt("maxLevel"));
        assertNull(restarted.getConfigValue("noSuchKey"));
    }

    @Test
    public void packagesAndPromotionsComeFromTheServer() throws Exception {
        final SpilUnityActivityWithAN activity = TestBackend.startActivity();
        // Packages are not fetched at start; they only appear after requestPackages has been
        // answered.
        assertNull(activity.getAllPackages());
        activity.requestPackages();
        TestBackend.waitFor(() -> activity.getAllPackages() != null);
        assertTrue(activity.getPackage("gems_small").contains("\"amount\":50"));
        assertTrue(activity.getPromotion("gems_large").contains("20%"));
        assertNull(activity.getPackage("unknown"));
        // gems_small has a package but no promotion, so a lookup in one collection says nothing
        // about the other.
        assertNull(activity.getPromotion("gems_small"));
    }

    @Test
    public void eventsCarryTheStandardDataWithinOneSession() throws Exception {
        // Built through a controller rather than TestBackend so the test can drive pause and
        // resume itself below.
        ActivityController<SpilUnityActivityWithAN> controller =
                Robolectric.buildActivity(SpilUnityActivityWithAN.class).setup();
        SpilUnityActivityWithAN activity = controller.get();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        // Plus, ampersand and equals carry meaning in URL-encoded form data; the assertion on
        // customData shows they arrive unchanged.
        params.put("item", "sword+1&shield=2");
        activity.trackEvent("levelComplete", params);
        Map<String, String> first = TestBackend.server().waitFor("levelComplete", 10000);
        JSONObject data = new JSONObject(first.get("data"));
        assertEquals(activity.getSpilUserId(), data.getString("uid"));
        // pluginName is left out of the event data until setPluginInformation has been called.
        assertFalse(data.has("pluginName"));
        assertEquals("3", new JSONObject(first.get("customData")).getString("level"));
        assertEquals("sword+1&shield=2", new JSONObject(first.get("customData")).getString("item"));

        // A pause and resume here must not open a new session: the sessionId compared below has to
        // match the first event's.
        controller.pause().resume();
        activity.setPluginInformation("Unity", "2.1");
        activity.setUserId("u7", "facebook");
        activity.trackEvent("levelFailed", params);
        JSONObject later = new JSONObject(TestBackend.server().waitFor("levelFailed", 10000).get("data"));
        assertEquals(data.getString("sessionId"), later.getString("sessionId"));
        assertEquals("Unity", later.getString("pluginName"));
        assertEquals("2.1", later.getString("pluginVersion"));
        assertEquals("u7", later.getString("userId"));
        assertEquals("facebook", later.getString("provider"));
    }

    @Test
    public void theLogHoldsTheCallsUntilCleared() {
        SpilUnityActivityWithAN activity = TestBackend.startActivity();
        activity.getConfigValue("maxLevel");
        // Each call is logged with its class and method name, which is what both assertions search
        // for.
        assertTrue(activity.getLog().contains("SpilUnityActivityWithAN.getConfigValue"));
        activity.clearLog();
        assertFalse(activity.getLog().contains("getConfigValue"));
    }

    @Test
    public void anEmptyOrUnreadableAnswerIsNoAnswer() throws Exception {
        // An empty body and a non-JSON body both give null instead of throwing, so callers have to
        // check for null.
        assertNull(ResponseEvent.Build(""));
        assertNull(ResponseEvent.Build("<html>502</html>"));
        ResponseEvent answer = ResponseEvent.Build("{\"name\":\"requestConfig\",\"data\":{\"a\":1}}");
        assertEquals("requestConfig", answer.getName());
        assertEquals(1, answer.getData().getInt("a"));
    }
}
