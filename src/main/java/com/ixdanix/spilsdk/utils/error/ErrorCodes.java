/*
 * Each constant carries a fixed numeric id, a name and a readable message, and toJson packs the
 * three into one JSON text for Unity's error callbacks.
 */
package com.ixdanix.spilsdk.utils.error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors reported to Unity, each as {"id","name","message"}.
 */
public enum ErrorCodes {
	
	/**
	 * Ids are set explicitly rather than taken from ordinal(), so reordering the constants keeps
	 * each id; name repeats the constant's name as a plain string.
	 */
	GameStateServerError(1, "GameStateServerError", "The server could not give the game states"),
	PublicGameStateOperation(2, "PublicGameStateOperation", "A public game state needs a user id and provider"),
	CurrencyNotFound(3, "CurrencyNotFound", "The game data has no currency with this id"),
	ItemNotFound(4, "ItemNotFound", "The game data has no item with this id"),
	BundleNotFound(5, "BundleNotFound", "The game data has no bundle with this id"),
	NotEnoughCurrency(6, "NotEnoughCurrency", "The wallet does not hold enough of this currency"),
	NotEnoughItems(7, "NotEnoughItems", "The inventory does not hold enough of this item");
	
	private final int id;
	private final String name;
	private final String message;
	
	ErrorCodes(int id, String name, String message) {
		this.id = id;
		this.name = name;
		this.message = message;
	}
	
	/**
	 * For example, NotEnoughItems gives {"id":7,"name":"NotEnoughItems","message":"The inventory
	 * does not hold enough of this item"}.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("name", name);
			json.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
