package com.ixdanix.spilsdk.playerdata;

import android.content.Context;

import com.google.gson.JsonArray;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.models.playerdata.UserProfile;
import com.ixdanix.spilsdk.models.playerdata.gamestate.GameState;
import com.ixdanix.spilsdk.models.playerdata.inventory.Inventory;
import com.ixdanix.spilsdk.models.playerdata.wallet.Wallet;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps game states in the stored user profile and sends game state events through
 * SpilSdk.
 */
public class GameStateUtil {
	
	private static GameStateUtil mInstance = null;
	private Context context;
	
	private GameStateUtil(Context appContext) {
		context = appContext;
	}
	
	/**
	 * Gets the instance of the singleton GameStateUtil
	 * @param appContext
	 * @return The instance of Game State Util
	 */
	public static GameStateUtil getInstance(Context appContext) {
		// Only the context given on the first call is kept; later arguments are ignored.
		if (mInstance == null) {
			mInstance = new GameStateUtil(appContext);
		}
		return mInstance;
	}
	
	/**
	 * Gets the private game state data of the user.
	 * @return a String object with the user's private game state data.
	 */
	public String getPrivateGameState(){
		// With no stored profile, an empty one with a wallet and inventory is stored first.
		// getPublicGameState creates nothing in that case and just returns null.
		if(PlayerDataUtil.getInstance(context).getUserProfile() == null) {
			UserProfile tmpProfile = new UserProfile();
			tmpProfile.setWallet(new Wallet());
			tmpProfile.setInventory(new Inventory());
			PlayerDataUtil.getInstance(context).updateUserProfile(tmpProfile);
		}
		return PlayerDataUtil.getInstance(context).getUserProfile().getPrivateGameState() != null 
				? PlayerDataUtil.getInstance(context).getUserProfile().getPrivateGameState().getData() 
				: null;
	}
	
	/**
	 * Returns the public game state data of the user.
	 * @return a String object with the user's public game state data.
	 */
	public String getPublicGameState(){
		// Returns null when there is no profile or no public state.
		return PlayerDataUtil.getInstance(context).getUserProfile() != null && PlayerDataUtil.getInstance(context).getUserProfile().getPublicGameState() != null
				? PlayerDataUtil.getInstance(context).getUserProfile().getPublicGameState().getData() 
				: null;
	}
	
	/**
	 * Updates one or more of the current user's game states with the server's response.
	 * @param GameStateResponse Server's response as a String.
	 */
	public void processMyGameStateResponse(String GameStateResponse){
		if(GameStateResponse!=null){
			try {
				// A missing profile (after a reinstall the uid stays, the profile is gone) is created,
				// as setPrivateGameState does, so the server's states are applied and stored.
				UserProfile currentUserProfile = PlayerDataUtil.getInstance(context).getProfile();
				JSONObject response = new JSONObject(GameStateResponse);
				// Here gameStates is an array of objects, each expected to carry access and data.
				if(response.has("gameStates")) {
					JSONArray gameStatesArray = response.getJSONArray("gameStates");
					for(int i=0; i<gameStatesArray.length(); i++) {
						String access = null;
						if(gameStatesArray.getJSONObject(i).has("access"))
							access = gameStatesArray.getJSONObject(i).getString("access");
						String content = null;
						if(gameStatesArray.getJSONObject(i).has("data"))
							content = gameStatesArray.getJSONObject(i).getString("data");
						// Entries lacking either key are skipped, and access values other than
						// public or private are ignored. Each applied entry fires gameStateUpdated
						// once.
						if(access != null && content != null) {
							GameState tmpState = new GameState(access);
							tmpState.setData(content);
							if(tmpState.getAccess().equals("public")) {
								currentUserProfile.setPublicGameState(tmpState);
								SpilSdk.getInstance(context).getGameStateCallbacks().gameStateUpdated(tmpState.getAccess());
							} else if (tmpState.getAccess().equals("private")) {
								currentUserProfile.setPrivateGameState(tmpState);
								SpilSdk.getInstance(context).getGameStateCallbacks().gameStateUpdated(tmpState.getAccess());
							}
						}
					}
				}
				// This runs even when nothing changed. Malformed JSON throws before this line, so
				// the profile is then not written back and no callback fires.
				PlayerDataUtil.getInstance(context).updateUserProfile(currentUserProfile);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called with the server response, to notify the game about the other users' game 
	 * states through the registered game state callbacks. A missing response is reported
	 * as a game state error.
	 * @param OtherUsersGameStateResponse as a String object.
	 */
	public void processOtherUsersGameStateResponse(String OtherUsersGameStateResponse){
		// A null response reports GameStateServerError. Malformed JSON or a missing key only logs
		// or does nothing, with no error callback.
		if(OtherUsersGameStateResponse!=null){
			try {
				JSONObject response = new JSONObject(OtherUsersGameStateResponse);
				String provider = null;
				if(response.has("provider"))
					provider = response.getString("provider");
				JSONObject gameStates = null;
				// Unlike the player's own response, gameStates here is a single object, passed
				// whole to the callback.
				if(response.has("gameStates"))
					gameStates = response.getJSONObject("gameStates");
				if(provider != null && gameStates != null)
						SpilSdk.getInstance(context).getGameStateCallbacks().otherUsersGameStateLoaded(provider, gameStates);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			SpilSdk.getInstance(context).getGameStateCallbacks().gameStateError(ErrorCodes.GameStateServerError);
		}
	}
	
	/**
	 * Requests the private game state, and the public one if it was previously stored,
	 * from the server.
	 */
	public void requestGameState(){
		Event requestGameState = new Event();
		requestGameState.setName("requestMyGameState");
		UserProfile currentUserProfile = PlayerDataUtil.getInstance(context).getUserProfile();
		JsonArray request = new JsonArray();
		// The private state is always requested. The public one is requested only when one is
		// already held in the profile.
		request.add("private");
		if(currentUserProfile != null && currentUserProfile.getPublicGameState() != null){
			request.add("public");
		}
		requestGameState.addCustomData("access", request);
		SpilSdk.getInstance(context).trackEvent(requestGameState, null);
	}
	
	/**
	 * Requests other users' game states from the server.
	 * @param provider The provider of the users as a String, e.g. "facebook".
	 * @param UserIDArray The other users' IDs (also called provider IDs) as a JSONArray String, e.g. 
	 * "[12345678901234567, 12345678901234561]".
	 */
	public void requestOtherUsersGameState(String provider, String UserIDArray){
		Event requestOtherGameState = new Event();
		requestOtherGameState.setName("requestOtherUsersGameState");
		requestOtherGameState.addCustomData("provider", provider);
		JSONArray targets = null;
		try {
			// An unparsable ID string leaves targets null, and the event is still sent with users
			// set to null.
			targets = new JSONArray(UserIDArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestOtherGameState.addCustomData("users", targets);
		SpilSdk.getInstance(context).trackEvent(requestOtherGameState, null);
	}
	
	/**
	 * Sets the data contained in the private game state for the current user, stores it in the
	 * user profile and sends an update event to the server.
	 * @param GameStateData A String object. Data can include string encoded JSON objects.
	 */
	public void setPrivateGameState(String GameStateData){
		UserProfile currentUserProfile = PlayerDataUtil.getInstance(context).getUserProfile();
		// Unlike the public state, no user ID or provider is needed here, and a missing profile is
		// created.
		if(currentUserProfile == null) {
			currentUserProfile = new UserProfile();
			currentUserProfile.setWallet(new Wallet());
			currentUserProfile.setInventory(new Inventory());
			PlayerDataUtil.getInstance(context).updateUserProfile(currentUserProfile);
		}
		GameState gameState = new GameState("private");
		gameState.setData(GameStateData);
		currentUserProfile.setPrivateGameState(gameState);
		// The profile is stored locally before the update event is tracked.
		PlayerDataUtil.getInstance(context).updateUserProfile(currentUserProfile);
		Event updateGameState = new Event();
		updateGameState.setName("updateGameState");
		updateGameState.addCustomData("data", GameStateData);
		updateGameState.addCustomData("access", "private");
		SpilSdk.getInstance(context).trackEvent(updateGameState, null);
	}
	
	/**
	 * Sets the data contained in the public game state for the current user, stores it in the
	 * user profile and sends an update event to the server. Requires a user ID and provider;
	 * otherwise a game state error is reported.
	 * @param GameStateData A String object. Data can include string encoded JSON objects.
	 */
	public void setPublicGameState(String GameStateData){
		UserProfile currentUserProfile = PlayerDataUtil.getInstance(context).getUserProfile();
		// User ID and provider must both be non-null and non-empty. Otherwise nothing is stored or
		// sent, and only PublicGameStateOperation is reported.
		if(currentUserProfile != null && currentUserProfile.getUserID() != null && currentUserProfile.getUserID().length() > 0
				&& currentUserProfile.getProvider() != null && currentUserProfile.getProvider().length() > 0){
			GameState gameState = new GameState("public");
			gameState.setData(GameStateData);
			currentUserProfile.setPublicGameState(gameState);
			PlayerDataUtil.getInstance(context).updateUserProfile(currentUserProfile);
			Event updateGameState = new Event();
			updateGameState.setName("updateGameState");
			updateGameState.addCustomData("data", GameStateData);
			updateGameState.addCustomData("access", "public");
			SpilSdk.getInstance(context).trackEvent(updateGameState, null);
		} else {
			SpilSdk.getInstance(context).getGameStateCallbacks().gameStateError(ErrorCodes.PublicGameStateOperation);
		}
	}
}
