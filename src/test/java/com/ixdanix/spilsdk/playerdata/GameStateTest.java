/*
 * Checks the private and public game states held by the activity: that they can be set and read
 * back, that they are restored from the server at the next start or after local data is wiped, and
 * that public state needs a user id and can be read for other users. Unity is expected to hear
 * GameStateUpdated, GameStateError and OtherUsersGameStateLoaded, which are counted with
 * PlayerDataTest.count. A free port with no listener stands in for a server that cannot be
 * reached.
 */
package com.ixdanix.spilsdk.playerdata;

import static com.ixdanix.spilsdk.playerdata.PlayerDataTest.count;
import static org.junit.Assert.*;

import android.content.Context;

import com.ixdanix.TestBackend;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.ixdanix.spilsdk.models.playerdata.UserProfile;
import com.ixdanix.spilsdk.models.playerdata.gamestate.GameState;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
    private SpilUnityActivityWithAN activity;

    @Before
    public void start() throws Exception {
        TestBackend.reset();
        activity = TestBackend.startActivity();
    }

    @Test
    public void privateStateIsKeptAndTheServersCopyIsAppliedAtStart() throws Exception {
        activity.setPrivateGameState("{\"level\":4}");
        // The state is returned exactly as the text that was set.
        assertEquals("{\"level\":4}", activity.getPrivateGameState());
        // the stored copy goes stale; at the next start the server's answer replaces it
        UserProfile profile = PlayerDataUtil.getInstance(activity).getUserProfile();
        GameState stale = new GameState("private");
        stale.setData("{\"level\":1}");
        profile.setPrivateGameState(stale);
        // The stale copy is written through PlayerDataUtil, so the restart below reads level 1
        // locally before the server's level 4 is applied.
        PlayerDataUtil.getInstance(activity).updateUserProfile(profile);
        activity = TestBackend.startActivity();
        // Exactly one private GameStateUpdated has to arrive before the stored value is compared.
        TestBackend.waitFor(() -> count("GameStateUpdated", "private") == 1);
        assertEquals("{\"level\":4}", activity.getPrivateGameState());
    }

    @Test
    public void privateStateComesBackAfterAReinstall() throws Exception {
        activity.setPrivateGameState("{\"lvl\":9}");
        // The test waits until the server has received an updateGameState containing "lvl"; wiping
        // local data before that would leave the server with nothing to send back.
        TestBackend.waitFor(() -> TestBackend.server().events().stream()
                .anyMatch(e -> e.get("name").equals("updateGameState") && e.get("customData").contains("lvl")));
        // the app's data is cleared; the uid's file on external storage stays
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        // Only the preferences are cleared, so the state read after this start came from the
        // server.
        activity = TestBackend.startActivity();
        TestBackend.waitFor(() -> count("GameStateUpdated", "private") == 1);
        assertEquals("{\"lvl\":9}", activity.getPrivateGameState());
    }

    @Test
    public void publicStateNeedsAUserAndReachesAnotherDevice() throws Exception {
        activity.setPublicGameState("{\"rank\":3}");
        // Without a user id the public state is refused with PublicGameStateOperation, and nothing
        // is stored.
        assertEquals(1, count("GameStateError", "\"PublicGameStateOperation\""));
        assertNull(activity.getPublicGameState());
        activity.setUserId("u1", "facebook");
        activity.setPublicGameState("{\"rank\":3}");
        assertEquals("{\"rank\":3}", activity.getPublicGameState());

        // The second half stands for another device: reset backend, cleared preferences and a
        // different user, u2.
        TestBackend.reset();
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        activity = TestBackend.startActivity();
        activity.setUserId("u2", "facebook");
        activity.getOtherUsersGameState("[\"u1\"]", "facebook");
        // The other user's state is nested in data as a JSON string under their id, which is why
        // its quotes appear escaped.
        TestBackend.waitFor(() -> count("OtherUsersGameStateLoaded",
                "{\"provider\":\"facebook\",\"data\":{\"u1\":\"{\\\"rank\\\":3}\"}}") == 1);

        // the server is gone: a port that nothing listens on
        String url = System.getProperty("spilsdk.server.url");
        // Same free-port approach as in SpilSdkTest: the port is closed before use, so the
        // connection is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("spilsdk.server.url", url.replaceFirst(":\\d+/", ":" + port + "/"));
        try {
            activity.getOtherUsersGameState("[\"u1\"]", "facebook");
            // An unreachable server gives Unity a GameStateServerError.
            TestBackend.waitFor(() -> count("GameStateError", "\"GameStateServerError\"") == 1);
        } finally {
            // Restored in finally so a timeout above cannot leave the property pointed at the dead
            // port.
            System.setProperty("spilsdk.server.url", url);
        }
    }
}
