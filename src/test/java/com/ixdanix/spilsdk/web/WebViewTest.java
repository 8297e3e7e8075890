/*
 * Checks the in-app web pages and help-desk screens: the daily bonus and splash pages load in a
 * dialog holding a WebView, and the page's "SpilSDK" JavaScript interface is called directly as
 * the page would call it. The help-desk methods either start activities or open a web dialog, and
 * when the config has no "zendesk" settings they only log why. Each test waits for the game data
 * and the server's config before it starts.
 */
package com.ixdanix.spilsdk.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixdanix.TestBackend;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.ixdanix.spilsdk.utils.config.ConfigUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private SpilUnityActivityWithAN activity;
    private Dialog dialog;

    @Before
    public void start() throws Exception {
        TestBackend.reset();
        activity = TestBackend.startActivity();
        // Waiting for the server's "20" ensures the tests run against the server's config rather
        // than the one available at start.
        TestBackend.waitFor(() -> activity.getSpilGameData() != null && "20".equals(activity.getConfigValue("maxLevel")));
    }

    private WebView web() throws Exception {
        // The latest dialog is kept in the field, so tests can check later whether it is still
        // showing.
        TestBackend.waitFor(() -> (dialog = ShadowDialog.getLatestDialog()) != null);
        // The WebView is expected to be the first child of the dialog's content view.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private SpilWebView.JavaScriptInterface page(WebView web) {
        // These are the methods the page reaches through the interface registered under "SpilSDK".
        return (SpilWebView.JavaScriptInterface) shadowOf(web).getJavascriptInterface("SpilSDK");
    }

    @Test
    public void dailyBonusPageCollectsItsRewards() throws Exception {
        activity.requestDailyBonus();
        WebView web = web();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/dailybonus.html"));
        // Three rewards: the CURRENCY and ITEM ones are applied to the wallet and inventory, and
        // the EXTERNAL one is passed to Unity.
        page(web).collectDailyBonus("[{\"type\":\"CURRENCY\",\"id\":1,\"amount\":10},"
                + "{\"type\":\"ITEM\",\"id\":10,\"amount\":1},{\"type\":\"EXTERNAL\",\"id\":7,\"amount\":2}]");
        page(web).closeWebView();
        TestBackend.waitFor(() -> !dialog.isShowing());
        // A Gold balance of 10 and one Sword show that the first two rewards were applied.
        assertTrue(activity.getWallet().contains("\"name\":\"Gold\",\"currentBalance\":10,"));
        assertTrue(activity.getInventory().contains("\"id\":10,\"name\":\"Sword\",\"amount\":1,"));
        // Unity's DailyBonusReward holds only the EXTERNAL entry.
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m[1].equals("DailyBonusReward")
                && m[2].equals("[{\"type\":\"EXTERNAL\",\"id\":7,\"amount\":2}]")));
        TestBackend.waitFor(() -> TestBackend.server().events().stream().anyMatch(e -> e.get("name").equals("collectDailyBonus")));
    }

    @Test
    public void splashScreenClosesFromThePage() throws Exception {
        activity.requestSplashScreen();
        WebView web = web();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/splashscreen.html"));
        page(web).closeWebView();
        TestBackend.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void helpDeskOpensItsScreens() throws Exception {
        activity.showContactZendeskCenter();
        // Each method starts its own screen, and each is read back in order from the queue of
        // started activities.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith(".ContactZendeskActivity"));
        activity.showZendeskHelpCenter();
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith(".SupportActivity"));
        // The web help center is opened from the Unity thread and shows in a dialog.
        TestBackend.onUnityThread(activity::showZendeskWebViewHelpCenter);
        assertEquals("https://support.example.com/hc", shadowOf(web()).getLastLoadedUrl());
        // Pressing back closes the help-center dialog.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpDeskWithoutSettingsLogsWhy() {
        // The config is replaced with one that has no "zendesk" key.
        ConfigUtil.processConfigJSON("{\"maxLevel\":20}", activity);
        // Clearing the log first leaves only the lines from the three calls below.
        activity.clearLog();
        activity.showContactZendeskCenter();
        activity.showZendeskHelpCenter();
        activity.showZendeskWebViewHelpCenter();
        // No activity was started and no dialog was shown; only the log below explains why.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.getLog().contains("Zendesk not opened: no \"zendesk\" settings"));
    }
}
