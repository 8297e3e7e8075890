/*
 * Checks the wallet and inventory that the activity builds from the game data: adding and
 * subtracting, opening bundles, the errors sent to Unity for unknown ids and shortfalls, and
 * syncing with the server, whose answers are applied as "Server Update" events. count reads the
 * messages sent to Unity and is shared with GameStateTest. Each test waits until the game data has
 * loaded, since the currency, item and bundle ids it uses come from there.
 */
package com.ixdanix.spilsdk.playerdata;

import static org.junit.Assert.*;

import com.ixdanix.TestBackend;
import com.ixdanix.spilsdk.activities.SpilUnityActivityWithAN;
import com.ixdanix.spilsdk.models.playerdata.UserProfile;
import com.ixdanix.spilsdk.models.playerdata.wallet.PlayerCurrency;
import com.ixdanix.spilsdk.models.playerdata.wallet.Wallet;
import com.ixdanix.spilsdk.models.playerdata.inventory.Inventory;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerDataTest {
    private SpilUnityActivityWithAN activity;

    @Before
    public void start() throws Exception {
        TestBackend.reset();
        activity = TestBackend.startActivity();
        TestBackend.waitFor(() -> activity.getSpilGameData() != null);
    }

    /**
     * Counts Unity messages whose method matches exactly and whose payload contains the text,
     * without looking at the target object. An empty text matches every message for that method.
     */
    static long count(String method, String text) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().filter(m -> m[1].equals(method) && m[2].contains(text)).count();
        }
    }

    @Test
    public void walletAddsSubtractsAndRefusesTooMuch() throws Exception {
        assertTrue(activity.getSpilGameData().contains("Starter pack"));
        activity.addCurrencyToWallet(1, 100, "Gift");
        activity.subtractCurrencyFromWallet(1, 30, "Item Bought");
        // 1000 is more than the 70 left after the first two calls, so this call is refused and the
        // balance does not change.
        activity.subtractCurrencyFromWallet(1, 1000, "Item Bought");
        assertEquals(1, count("PlayerDataError", "\"NotEnoughCurrency\""));
        // Only the two successful changes send PlayerDataUpdated with a reason; the refused call
        // sends none.
        assertEquals(2, count("PlayerDataUpdated", "{\"reason\":\""));
        // The balance is 100 − 30 = 70.
        assertTrue(activity.getWallet().contains("\"name\":\"Gold\",\"currentBalance\":70,\"delta\":0"));
        // Once both server updates have been applied, the balance is still 70.
        TestBackend.waitFor(() -> count("PlayerDataUpdated", "Server Update") == 2);
        assertTrue(activity.getWallet().contains("\"currentBalance\":70,"));
    }

    @Test
    public void inventoryItemsBundlesAndRemoval() throws Exception {
        activity.addItemToInventory(10, 2, "Item Picked Up");
        activity.subtractItemFromInventory(10, 1, "Item Sold");
        // The Sword count is 2 − 1 = 1.
        assertTrue(activity.getInventory().contains("\"id\":10,\"name\":\"Sword\",\"amount\":1,"));
        activity.consumeBundle(100, "IAP");
        activity.consumeBundle(999, "IAP");
        assertEquals(1, count("PlayerDataError", "\"BundleNotFound\""));
        String inventory = activity.getInventory();
        // The Sword count goes from 1 to 2, so bundle 100 adds one Sword; the unknown bundle 999
        // only raises BundleNotFound.
        assertTrue(inventory.contains("\"Sword\",\"amount\":2,") && inventory.contains("\"Shield\",\"amount\":2,"));
        activity.subtractItemFromInventory(11, 2, "Item Sold");
        // Subtracting both Shields removes the entry altogether instead of leaving it at an amount
        // of 0.
        assertFalse(activity.getInventory().contains("Shield"));
        // the server learnt of the removal: its answers keep the shield out
        TestBackend.waitFor(() -> count("PlayerDataUpdated", "Server Update") == 4);
        assertFalse(activity.getInventory().contains("Shield"));
    }

    @Test
    public void unknownIdsAndShortfallsChangeNothing() {
        activity.addCurrencyToWallet(99, 1, "Gift");
        activity.addItemToInventory(99, 1, "Gift");
        // No Shields are held yet, so this gives NotEnoughItems.
        activity.subtractItemFromInventory(11, 1, "Item Sold");
        assertEquals(1, count("PlayerDataError", "\"CurrencyNotFound\""));
        assertEquals(1, count("PlayerDataError", "\"ItemNotFound\""));
        assertEquals(1, count("PlayerDataError", "\"NotEnoughItems\""));
        // With an empty text every PlayerDataUpdated counts, so none was sent for the three failed
        // calls.
        assertEquals(0, count("PlayerDataUpdated", ""));
        // Neither JSON contains an "id", so the wallet and inventory hold no entries at all.
        assertFalse(activity.getWallet().contains("\"id\"") || activity.getInventory().contains("\"id\""));
    }

    @Test
    public void updatePlayerDataSendsNoDeltaTwiceAndAppliesTheAnswer() throws Exception {
        activity.addCurrencyToWallet(2, 50, "IAP");
        // Asks for a sync at once; the test then waits for the second "Server Update".
        activity.updatePlayerData();
        TestBackend.waitFor(() -> count("PlayerDataUpdated", "Server Update") == 2);
        assertTrue(activity.getWallet().contains("\"currentBalance\":50,"));
        // this device forgets its profile; the server's answer brings the currency back
        PlayerDataUtil.getInstance(activity).updateUserProfile(null);
        activity.updatePlayerData();
        TestBackend.waitFor(() -> count("PlayerDataUpdated", "Server Update") == 3);
        // The Gems entry, id 2, comes back from the server with its balance of 50.
        assertTrue(activity.getWallet().contains("\"id\":2,\"name\":\"Gems\",\"currentBalance\":50,"));
    }

    @Test
    public void buildKeepsTheLaterOfRepeatedIds() {
        UserProfile profile = new UserProfile();
        profile.setWallet(new Wallet());
        profile.setInventory(new Inventory());
        PlayerCurrency first = new PlayerCurrency(1, "Gold"), second = new PlayerCurrency(1, "Gold");
        profile.getWallet().getCurrencies().add(first);
        profile.getWallet().getCurrencies().add(second);
        // Build indexes the list by id, so a later entry with the same id overwrites an earlier
        // one. assertSame checks object identity, not equality.
        profile.Build();
        assertSame(second, profile.getWallet().getCurrenciesMap().get(1));
        assertEquals(1, profile.getWallet().getCurrenciesMap().size());
    }
}
