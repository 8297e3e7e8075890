/*
 * Drives each ad network through the activity's requestAd and playVideo and through static hooks
 * on the network classes that stand for the user closing an ad. Results are read back from
 * UnityPlayer.messages, where each entry holds a target object, a method and a payload; sent
 * filters these entries and finished builds the exact AdFinished payload. Every test starts a
 * fresh activity and destroys it afterwards, so no network session carries over into the next
 * test.
 */
package com.ixdanix.spilsdk.ads;

import static org.junit.Assert.*;

import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.fyber.RewardedVideo;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixdanix.TestBackend;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.ixdanix.spilsdk.ads.chartboost.ChartboostUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private SpilUnityActivityWithAN activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        activity = TestBackend.startActivity();
    }

    @After
    public void tearDown() {
        activity.onDestroy(); // ends the Chartboost session, as the next test is a new start
    }

    /**
     * Collects the payloads sent to the "SpilSDK" object under one method name, in the order they
     * were sent. The list's monitor is held while iterating so that an append made under the same
     * lock cannot interleave with the loop.
     */
    private static List<String> sent(String method) {
        List<String> texts = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[0].equals("SpilSDK") && m[1].equals(method)) texts.add(m[2]);
            }
        }
        return texts;
    }

    private static List<String> finished(String network, String type, String reason) {
        // The comparison is plain string equality, so the key order network, type, reason has to
        // match what is sent to Unity.
        return List.of("{\"network\":\"" + network + "\",\"type\":\"" + type + "\",\"reason\":\"" + reason + "\"}");
    }

    @Test
    public void chartboostInterstitialShowsUntilClosed() throws Exception {
        activity.startChartboost("app1", "sig1");
        activity.requestAd("Chartboost", "interstitial", false);
        assertEquals(List.of("interstitial"), sent("AdAvailable"));
        // AdStart carries an empty string as its payload.
        assertTrue(sent("AdStart").contains(""));
        // The overlay is kept before the ad closes; its removal from the view tree comes later,
        // which is why the end of the test waits for it.
        RelativeLayout overlay = UnityAdCallbacks.relativeLayout;
        assertNotNull(overlay.getParent());
        Chartboost.userClosesAd(false);
        assertEquals(finished("Chartboost", "interstitial", "close"), sent("AdFinished"));
        TestBackend.waitFor(() -> overlay.getParent() == null);
    }

    @Test
    public void chartboostVideoWatchedToEndGivesReward() {
        activity.startChartboost("app1", "sig1");
        activity.requestAd("Chartboost", "rewardVideo", false);
        assertEquals(List.of("rewardVideo"), sent("AdAvailable"));
        activity.playVideo();
        assertTrue(sent("AdStart").contains(""));
        // Passing true means the video was watched to the end, so a reward is recorded; the close
        // reason is still "close".
        Chartboost.userClosesAd(true);
        assertEquals("{\"reward\":\"" + Chartboost.REWARD + "\"}", ChartboostUtil.getReward().toString());
        assertEquals(finished("Chartboost", "rewardVideo", "close"), sent("AdFinished"));
    }

    @Test
    public void chartboostVideoLeftByBackIsDismissed() {
        activity.startChartboost("app1", "sig1");
        activity.requestAd("Chartboost", "rewardVideo", false);
        activity.playVideo();
        // Leaving the video with the back button reports reason "dismiss" instead of "close".
        activity.onBackPressed();
        assertEquals(finished("Chartboost", "rewardVideo", "dismiss"), sent("AdFinished"));
    }

    @Test
    public void chartboostStartsAgainAtNextStart() {
        activity.startChartboost("app1", "sig1");
        activity.onDestroy();
        // The new activity is never passed startChartboost, yet the request below still finds an
        // ad.
        activity = TestBackend.startActivity();
        activity.requestAd("Chartboost", "interstitial", false);
        assertEquals(List.of("interstitial"), sent("AdAvailable"));
    }

    @Test
    public void requestBeforeStartIsNotAvailable() {
        // Chartboost was never started in this test, so the request gives AdNotAvailable and no
        // AdAvailable.
        activity.requestAd("Chartboost", "interstitial", false);
        assertTrue(sent("AdAvailable").isEmpty());
        assertTrue(sent("AdNotAvailable").contains("interstitial"));
    }

    @Test
    public void unknownProviderIsNotAvailable() {
        activity.requestAd("Nobody", "interstitial", false);
        assertEquals(List.of("interstitial"), sent("AdNotAvailable"));
    }

    @Test
    public void dfpInterstitialShowsOnceLoaded() {
        activity.startDFP("unit-1");
        // After startDFP a rewardVideo request is still refused here; only the interstitial below
        // is served.
        activity.requestAd("DFP", "rewardVideo", false);
        assertEquals(List.of("rewardVideo"), sent("AdNotAvailable"));
        activity.requestAd("DFP", "interstitial", false);
        assertEquals(List.of("interstitial"), sent("AdAvailable"));
        // The interstitial starts without any playVideo call, unlike the video tests.
        assertEquals(List.of(""), sent("AdStart"));
        PublisherInterstitialAd.userClosesAd();
        assertEquals(finished("DFP", "interstitial", "close"), sent("AdFinished"));
    }

    @Test
    public void fyberVideoPlaysOncePerRequest() {
        activity.startFyber("app2", "token");
        activity.requestAd("Fyber", "rewardVideo", false);
        assertEquals(List.of("rewardVideo"), sent("AdAvailable"));
        activity.playVideo();
        assertEquals(List.of(""), sent("AdStart"));
        RewardedVideo.userClosesAd(true);
        assertEquals(finished("Fyber", "rewardVideo", "close"), sent("AdFinished"));
        // A second play with no new request finds nothing, so each request allows exactly one
        // play.
        activity.playVideo();
        assertEquals(List.of("rewardVideo"), sent("AdNotAvailable"));
        activity.requestAd("Fyber", "rewardVideo", false);
        activity.playVideo();
        RewardedVideo.userClosesAd(false);
        // Index 1 is the second AdFinished, from the second play. Passing false there ends it as
        // "dismiss" rather than "close".
        assertEquals(finished("Fyber", "rewardVideo", "dismiss").get(0), sent("AdFinished").get(1));
    }
}
