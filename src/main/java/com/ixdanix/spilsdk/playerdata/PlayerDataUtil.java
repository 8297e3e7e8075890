package com.ixdanix.spilsdk.playerdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.models.playerdata.UserProfile;
import com.ixdanix.spilsdk.models.playerdata.inventory.Inventory;
import com.ixdanix.spilsdk.models.playerdata.inventory.PlayerItem;
import com.ixdanix.spilsdk.models.playerdata.wallet.PlayerCurrency;
import com.ixdanix.spilsdk.models.playerdata.wallet.Wallet;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Singleton that keeps the user profile (wallet, inventory, game states) and the game data in the
 * app's preferences, changes the wallet and inventory, and sends each change to the server.
 * A delta is sent once: each updatePlayerData event carries the changes made since the last one,
 * and the deltas are set back to zero as soon as the event is built.
 */
public class PlayerDataUtil {
	
	private static PlayerDataUtil mInstance = null;
	private Context context;
	private Gson gson = new Gson();
	
	private PlayerDataUtil(Context appContext) {
		context = appContext;
	}
	
	/**
	 * Gets the instance of the singleton PlayerDataUtil. Only the context given on the first call
	 * is kept.
	 */
	public static PlayerDataUtil getInstance(Context appContext) {
		if (mInstance == null) {
			mInstance = new PlayerDataUtil(appContext);
		}
		return mInstance;
	}
	
	private SharedPreferences getPreferences() {
		// One preferences file per package; "UserProfile" and "GameData" are keys in it next to
		// any other keys stored there.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the stored profile with its wallet and inventory entries in the maps, or null when
	 * none is stored.
	 */
	public UserProfile getUserProfile() {
		String json = getPreferences().getString("UserProfile", null);
		if (json == null) {
			return null;
		}
		// The stored JSON holds lists; Build fills the maps that the change methods look up by id.
		UserProfile userProfile = gson.fromJson(json, UserProfile.class);
		userProfile.Build();
		return userProfile;
	}
	
	/**
	 * Stores the profile with its wallet and inventory entries in the lists; null removes it.
	 */
	public void updateUserProfile(UserProfile userProfile) {
		String json = null;
		if (userProfile != null) {
			// The wallet and inventory from the tree are replaced with their list form, the form
			// Build reads back.
			JsonObject profileJSON = gson.toJsonTree(userProfile).getAsJsonObject();
			profileJSON.add("wallet", gson.toJsonTree(userProfile.getWallet().BuildForJSON()));
			profileJSON.add("inventory", gson.toJsonTree(userProfile.getInventory().BuildForJSON()));
			json = profileJSON.toString();
		}
		// Putting null removes the key, so getUserProfile then returns null.
		getPreferences().edit().putString("UserProfile", json).apply();
	}
	
	public void requestGameData() {
		Event event = new Event();
		event.setName("requestGameData");
		SpilSdk.getInstance(context).trackEvent(event, null);
	}
	
	/**
	 * A null response keeps the stored game data.
	 */
	public void processGameDataResponse(String gameData) {
		if (gameData != null) {
			getPreferences().edit().putString("GameData", gameData).apply();
		}
	}
	
	public String getGameData() {
		return getPreferences().getString("GameData", null);
	}
	
	public String getWallet() {
		// getProfile never returns null, so an empty wallet is returned when no profile is stored.
		return gson.toJson(getProfile().getWallet().BuildForJSON());
	}
	
	public String getInventory() {
		return gson.toJson(getProfile().getInventory().BuildForJSON());
	}
	
	public void addCurrencyToWallet(int currencyId, int amount, String reason) {
		changeCurrency(currencyId, amount, reason);
	}
	
	public void subtractCurrencyFromWallet(int currencyId, int amount, String reason) {
		// The amount is negated, so a negative amount here adds to the wallet.
		changeCurrency(currencyId, -amount, reason);
	}
	
	public void addItemToInventory(int itemId, int amount, String reason) {
		changeItem(itemId, amount, reason);
	}
	
	public void subtractItemFromInventory(int itemId, int amount, String reason) {
		changeItem(itemId, -amount, reason);
	}
	
	/**
	 * Adds each of the bundle's items to the inventory, all in one update.
	 */
	public void consumeBundle(int bundleId, String reason) {
		JSONObject bundle = findInGameData("bundles", bundleId);
		if (bundle == null) {
			SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataError(ErrorCodes.BundleNotFound);
			return;
		}
		UserProfile userProfile = getProfile();
		try {
			JSONArray bundleItems = bundle.getJSONArray("items");
			// A missing item stops the whole bundle: earlier items were changed only in this local
			// profile, which is then neither stored nor sent.
			for (int i = 0; i < bundleItems.length(); i++) {
				PlayerItem item = getItem(userProfile, bundleItems.getJSONObject(i).getInt("id"));
				if (item == null) {
					SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataError(ErrorCodes.ItemNotFound);
					return;
				}
				int amount = bundleItems.getJSONObject(i).getInt("amount");
				item.setAmount(item.getAmount() + amount);
				item.setDelta(item.getDelta() + amount);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		commit(userProfile, reason);
	}
	
	/**
	 * Sends the wallet and inventory; the server answers with what it holds.
	 */
	public void updatePlayerData() {
		SpilSdk.getInstance(context).trackEvent(updateEvent(getProfile(), PlayerDataUpdateReasons.ServerUpdate), null);
	}
	
	/**
	 * Applies the server's wallet and inventory to the stored profile. Ids the client lacks get
	 * their entry first; an item amount below one removes the item.
	 */
	public void processPlayerDataResponse(String data) {
		// Unity is not told when there is no data.
		if (data == null) {
			return;
		}
		UserProfile userProfile = getProfile();
		try {
			JSONObject response = new JSONObject(data);
			// A part missing from the response leaves that part of the stored profile as it was.
			if (response.has("wallet")) {
				Wallet wallet = gson.fromJson(response.getJSONObject("wallet").toString(), Wallet.class);
				for (PlayerCurrency currency : wallet.getCurrencies()) {
					if (!userProfile.getWallet().getCurrenciesMap().containsKey(currency.getId())) {
						userProfile.getWallet().getCurrenciesMap().put(currency.getId(), currency);
					}
				}
				userProfile.getWallet().updateCurrency(wallet.getCurrencies());
			}
			if (response.has("inventory")) {
				Inventory inventory = gson.fromJson(response.getJSONObject("inventory").toString(), Inventory.class);
				for (PlayerItem item : inventory.getItems()) {
					if (!userProfile.getInventory().getItemsMap().containsKey(item.getId())) {
						userProfile.getInventory().getItemsMap().put(item.getId(), item);
					}
					userProfile.getInventory().updateItem(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Stored before Unity is told, so a getWallet or getInventory made on the message reads
		// the new values.
		updateUserProfile(userProfile);
		SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataUpdated(PlayerDataUpdateReasons.ServerUpdate);
	}
	
	/**
	 * The stored profile, or a new one with an empty wallet and inventory.
	 */
	public UserProfile getProfile() {
		// Parsed afresh on each call; changes to the returned profile are lost unless it is passed
		// to updateUserProfile.
		UserProfile userProfile = getUserProfile();
		if (userProfile == null) {
			userProfile = new UserProfile();
			userProfile.setWallet(new Wallet());
			userProfile.setInventory(new Inventory());
		}
		return userProfile;
	}
	
	/**
	 * Returns the entry of the game data's list (currencies, items or bundles) with this id, or null.
	 */
	private JSONObject findInGameData(String list, int id) {
		// The game data is parsed again on every lookup.
		String gameData = getGameData();
		if (gameData != null) {
			try {
				JSONArray entries = new JSONObject(gameData).getJSONArray(list);
				for (int i = 0; i < entries.length(); i++) {
					if (entries.getJSONObject(i).getInt("id") == id) {
						return entries.getJSONObject(i);
					}
				}
			} catch (JSONException e) {
				// A missing list, or an entry without an integer id, ends the search with null;
				// later entries are not checked.
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * The inventory's entry for an item of the game data, put in when missing; null for an item
	 * the game data does not name.
	 */
	private PlayerItem getItem(UserProfile userProfile, int itemId) {
		// The game data is checked first, so an inventory entry whose id it lacks counts as not
		// found.
		JSONObject gameItem = findInGameData("items", itemId);
		if (gameItem == null) {
			return null;
		}
		PlayerItem item = userProfile.getInventory().getItemsMap().get(itemId);
		if (item == null) {
			item = new PlayerItem(itemId, gameItem.optString("name"));
			// The new entry lives only in this profile until commit stores it; a failed check
			// drops it.
			userProfile.getInventory().getItemsMap().put(itemId, item);
		}
		return item;
	}
	
	private void changeCurrency(int currencyId, int amount, String reason) {
		JSONObject gameCurrency = findInGameData("currencies", currencyId);
		if (gameCurrency == null) {
			SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataError(ErrorCodes.CurrencyNotFound);
			return;
		}
		UserProfile userProfile = getProfile();
		PlayerCurrency currency = userProfile.getWallet().getCurrenciesMap().get(currencyId);
		if (currency == null) {
			currency = new PlayerCurrency(currencyId, gameCurrency.optString("name"));
			userProfile.getWallet().getCurrenciesMap().put(currencyId, currency);
		}
		// E.g. balance 5 and amount -7 give -2, so NotEnoughCurrency is reported and nothing
		// changes; reaching exactly zero is allowed.
		if (currency.getCurrentBalance() + amount < 0) {
			SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataError(ErrorCodes.NotEnoughCurrency);
			return;
		}
		currency.setCurrentBalance(currency.getCurrentBalance() + amount);
		// The delta adds to any delta still stored, so the event carries both.
		currency.setDelta(currency.getDelta() + amount);
		commit(userProfile, reason);
	}
	
	private void changeItem(int itemId, int amount, String reason) {
		UserProfile userProfile = getProfile();
		PlayerItem item = getItem(userProfile, itemId);
		if (item == null) {
			SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataError(ErrorCodes.ItemNotFound);
			return;
		}
		// E.g. amount 2 minus 3 gives -1 and is refused; 3 minus 3 gives 0, is allowed, and the
		// item is removed after the event is built.
		if (item.getAmount() + amount < 0) {
			SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataError(ErrorCodes.NotEnoughItems);
			return;
		}
		item.setAmount(item.getAmount() + amount);
		item.setDelta(item.getDelta() + amount);
		commit(userProfile, reason);
	}
	
	/**
	 * Builds the update event from the changed profile, stores the profile, tells Unity and sends
	 * the event.
	 */
	private void commit(UserProfile userProfile, String reason) {
		// The event is built first because building it zeroes the deltas; the stored profile then
		// holds zero deltas and none is sent twice.
		Event event = updateEvent(userProfile, reason);
		updateUserProfile(userProfile);
		// Unity is told before the event is sent, without waiting for the server.
		SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataUpdated(reason);
		SpilSdk.getInstance(context).trackEvent(event, null);
	}
	
	/**
	 * Builds the updatePlayerData event with the wallet, inventory and their deltas, then sets the
	 * deltas to zero so none is sent twice, and removes items whose amount is below one (an item
	 * taken to zero is still in the event, so the server learns of it).
	 */
	private Event updateEvent(UserProfile userProfile, String reason) {
		Event event = new Event();
		event.setName("updatePlayerData");
		try {
			// The JSON is made here, before the loops below zero the deltas, so the event keeps
			// the deltas.
			event.addCustomData("wallet", new JSONObject(gson.toJson(userProfile.getWallet().BuildForJSON())));
			event.addCustomData("inventory", new JSONObject(gson.toJson(userProfile.getInventory().BuildForJSON())));
		} catch (JSONException e) {
			// On failure the event still goes, with the reason and any part already added.
			e.printStackTrace();
		}
		event.addCustomData("reason", reason);
		for (PlayerCurrency currency : userProfile.getWallet().getCurrenciesMap().values()) {
			currency.setDelta(0);
		}
		// Iterates a copy because updateItem may remove the item from the map during the loop.
		for (PlayerItem item : new ArrayList<PlayerItem>(userProfile.getInventory().getItemsMap().values())) {
			item.setDelta(0);
			userProfile.getInventory().updateItem(item);
		}
		return event;
	}
}
