package com.ixdanix.spilsdk.playerdata;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells Unity that the wallet or inventory changed, and why, or that a change was refused.
 */
public class PlayerDataCallbacks {
	
	/**
	 * Unlike GameStateUpdated, the reason is wrapped as {"reason": ...}.
	 */
	public void playerDataUpdated(String reason) {
		JSONObject json = new JSONObject();
		try {
			json.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("SpilSDK", "PlayerDataUpdated", json.toString());
	}
	
	/**
	 * The message is the code's JSON from ErrorCodes.toJson.
	 */
	public void playerDataError(ErrorCodes errorCode) {
		UnityPlayer.UnitySendMessage("SpilSDK", "PlayerDataError", errorCode.toJson());
	}
}
