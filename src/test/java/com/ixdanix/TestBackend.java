/*
 * Shared Robolectric test helpers. They start one backend server lazily and put its event and
 * notify addresses into system properties, null the SDK singletons and clear Unity's recorded
 * messages, poll a condition while draining the main looper, run a call on a separate thread the
 * way Unity does, and start the activity. Tests call reset in their setup so that each test begins
 * with fresh singletons.
 */
package com.ixdanix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import backend.BackendServer;
import com.github.airk.trigger.Trigger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.ixdanix.spilsdk.playerdata.GameStateUtil;
import com.ixdanix.spilsdk.playerdata.PlayerDataUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared test set-up: one server stand-in per JVM, and a fresh SDK for each test. */
public final class TestBackend {
    private static BackendServer server;

    /**
     * The method is synchronized so concurrent callers start only one server, and the properties
     * are set once, right after it starts.
     */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer();
                server.start();
            } catch (Exception e) {
                // A start failure becomes an AssertionError so the calling test fails.
                throw new AssertionError(e);
            }
            System.setProperty("spilsdk.server.url", server.eventUrl());
            System.setProperty("pushnotificationlibrary.server.url", server.notifyUrl());
        }
        return server;
    }

    /** Clears the SDK's singletons and the Unity messages, and mounts external storage (the host's part). */
    public static void reset() throws Exception {
        server();
        for (Class<?> c : new Class<?>[] {SpilSdk.class, GameStateUtil.class, PlayerDataUtil.class, Trigger.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is the class itself, the singleton instance, are
                // nulled; for example, clearing PlayerDataUtil's instance makes getInstance build
                // a new one with the next context.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        UnityPlayer.messages.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Idling the main looper runs posted UI work, such as handler posts, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met in 10 s");
    }

    /** Makes a call as Unity does: on its own thread, not on Android's UI thread. */
    public static void onUnityThread(Runnable call) throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread unity = new Thread(call, "UnityMain");
        // An exception thrown on the thread is caught by the handler and rethrown after join as an
        // AssertionError, so it fails the test.
        unity.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        unity.start();
        unity.join();
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    public static SpilUnityActivityWithAN startActivity() {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(SpilUnityActivityWithAN.class).setup().get();
    }
}
