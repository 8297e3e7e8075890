/*
 * Runs the SDK end to end under Robolectric, calling its Unity-facing methods the way Unity would.
 * It starts a local BackendServer and points both libraries' server-URL system properties at it
 * before any activity is built. It then builds three activities in turn: the AN activity, the
 * Prime activity and UnityPlayerNativeActivity. After each batch of calls it runs settle(), so
 * queued main-looper work and background requests can finish before the getters read their
 * results. At the end it prints each recorded Unity message and each request the server received,
 * then stops the server.
 */
package com.ixdanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import backend.BackendServer;
import com.ixdanix.pushnotificationlibrary.GameDataManager;
import com.ixdanix.pushnotificationlibrary.RegistrationId;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithPrime;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's example: Unity's part, played on the Robolectric host against the server stand-in.
 * Run with: mvn test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The server must be running before its URLs are read on the next lines.
        BackendServer server = new BackendServer();
        server.start();
        // The event library and the push library each read their own property, so the two
        // endpoints are set separately.
        System.setProperty("spilsdk.server.url", server.eventUrl());
        System.setProperty("pushnotificationlibrary.server.url", server.notifyUrl());
        // Makes Environment.getExternalStorageState report mounted storage to any code that checks
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // setup() moves the activity through create, start and resume before get() hands it back,
        // so its startup work has already been queued.
        SpilUnityActivityWithAN game = Robolectric.buildActivity(SpilUnityActivityWithAN.class).setup().get();
        // Waits so that answers to requests made during startup can arrive before the getters
        // below print them.
        settle();
        print("getSpilUserId", game.getSpilUserId());
        print("getConfigValue(maxLevel)", game.getConfigValue("maxLevel"));
        print("getSpilGameData", game.getSpilGameData());
        // Set before the event calls that follow, so anything they send after this can carry the
        // plugin name and version.
        game.setPluginInformation("Unity", "1.0");
        game.setUserId("player-1", "facebook");
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        game.trackEvent("levelComplete", params);
        game.requestPackages();
        game.addCurrencyToWallet(1, 100, "Level Complete");
        game.subtractCurrencyFromWallet(1, 30, "Item Bought");
        game.addItemToInventory(10, 1, "Item Picked Up");
        game.setPrivateGameState("{\"level\":4}");
        game.setPublicGameState("{\"score\":120}");
        // Lets the batch of requests above reach the server before the state that came back is
        // read.
        settle();
        print("getAllPackages", game.getAllPackages());
        print("getPromotion(gems_large)", game.getPromotion("gems_large"));
        print("getWallet", game.getWallet());
        print("getInventory", game.getInventory());
        print("getPrivateGameState", game.getPrivateGameState());
        print("getUserId_2", game.getUserId_2() + " / " + game.getUserProvider());
        game.startChartboost("app1", "sig1");
        game.requestAd("Chartboost", "interstitial", false);
        // "Nobody" matches no provider name, so this exercises the not-available path.
        game.requestAd("Nobody", "interstitial", false);
        settle();
        // Ends this activity before the next one is built on the same host.
        game.finish();

        SpilUnityActivityWithPrime prime = Robolectric.buildActivity(SpilUnityActivityWithPrime.class).setup().get();
        prime.getOtherUsersGameState("[\"player-1\"]", "facebook");
        // WRITE_EXTERNAL_STORAGE is passed together with the reason text shown to the player.
        prime.requestDangerousPermission("android.permission.WRITE_EXTERNAL_STORAGE", "To keep your player id");
        settle();
        print("Prime getWallet", prime.getWallet());
        print("Prime getConfigAll", prime.getConfigAll());

        UnityPlayerNativeActivity unity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // "1234" is passed as the project id to register under.
        RegistrationId.registerDevice(unity, "1234");
        settle();
        HashMap<String, String> values = new HashMap<>();
        values.put("level", "5");
        values.put("coins", "20");
        // Both pairs are sent together in one call.
        GameDataManager.updateValues(unity, values);
        settle();

        System.out.println("== Unity messages");
        // Each recorded message is three strings, printed as object.method(argument).
        for (String[] message : UnityPlayer.messages) {
            System.out.println(message[0] + "." + message[1] + "(" + message[2] + ")");
        }
        System.out.println("== Requests the server stand-in received");
        // Each received request is a path and a body, in that order.
        for (String[] request : server.received()) {
            // The event endpoint's form body is URL-encoded: print it decoded.
            System.out.println(request[0] + "  " + (request[0].equals("/android_event")
                    ? URLDecoder.decode(request[1], StandardCharsets.UTF_8) : request[1]));
        }
        server.stop();
    }

    /**
     * Prints one line in the form "== call -> answer".
     */
    private static void print(String call, String answer) {
        System.out.println("== " + call + " -> " + answer);
    }

    /** Lets the queued requests reach the server and their answers come back. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 50 ms give about 2 seconds. Each round first runs everything queued on the
        // main looper, then sleeps so that background threads can finish and post their results
        // back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
