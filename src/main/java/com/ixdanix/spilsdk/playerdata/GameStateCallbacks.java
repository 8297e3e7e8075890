/*
 * Forwards game state events to the Unity object "SpilSDK" through UnitySendMessage, with one
 * Unity method for each case.
 */
package com.ixdanix.spilsdk.playerdata;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells Unity about game state changes, other users' game states and game state errors.
 */
public class GameStateCallbacks {
	
	public void gameStateUpdated(String access) {
		UnityPlayer.UnitySendMessage("SpilSDK", "GameStateUpdated", access);
	}
	
	public void otherUsersGameStateLoaded(String provider, JSONObject gameStates) {
		JSONObject json = new JSONObject();
		// If a put fails, the trace is printed and the message is still sent, possibly without
		// that field.
		try {
			json.put("provider", provider);
			json.put("data", gameStates);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("SpilSDK", "OtherUsersGameStateLoaded", json.toString());
	}
	
	public void gameStateError(ErrorCodes errorCode) {
		// The payload is the error's {"id","name","message"} JSON text.
		UnityPlayer.UnitySendMessage("SpilSDK", "GameStateError", errorCode.toJson());
	}
}
