/*
 * Holds a player's profile: identity strings, a wallet, an inventory, and a public and a private
 * game state. Currencies and items arrive in the wallet's and inventory's lists. Build copies them
 * into maps keyed by id, which the update methods of Wallet and Inventory read. Build then empties
 * the lists. The reverse step, BuildForJSON, creates a new Wallet or Inventory whose list is
 * filled from the map.
 */
package com.ixdanix.spilsdk.models.playerdata;

import com.ixdanix.spilsdk.models.playerdata.gamestate.GameState;
import com.ixdanix.spilsdk.models.playerdata.inventory.Inventory;
import com.ixdanix.spilsdk.models.playerdata.inventory.PlayerItem;
import com.ixdanix.spilsdk.models.playerdata.wallet.PlayerCurrency;
import com.ixdanix.spilsdk.models.playerdata.wallet.Wallet;

public class UserProfile {
	
	private String age;
	private String country;
	private String gender;
	private Inventory inventory;
	private GameState privateGameState;
	private String provider;
	private GameState publicGameState;
	private String userID;
	private String username;
	private Wallet wallet;
	
	
	/**
	 * Build the UserProfile model class to properly save Currencies and PlayerItems correctly
	 */
	public void Build(){
		// Wallet and inventory must both be set before Build, or the calls throw. When two entries
		// share an id, the later one wins. For example, two currencies with id 5 leave only the
		// second in the map.
		for(int i=0;i<this.wallet.getCurrencies().size();i++){
			this.wallet.getCurrenciesMap().put(this.wallet.getCurrencies().get(i).getId(), this.wallet.getCurrencies().get(i));
		}
		// After this, the map holds the only copy of each currency. A second Build finds empty
		// lists and leaves both maps as they are.
		this.wallet.getCurrencies().clear();
		for(int i=0;i<this.inventory.getItems().size();i++){
			this.inventory.getItemsMap().put(this.inventory.getItems().get(i).getId(), this.inventory.getItems().get(i));
		}
		this.inventory.getItems().clear();
	}
	
	public String getAge() {
		return age;
	}
	public String getCountry() {
		return country;
	}
	public String getGender() {
		return gender;
	}
	public Inventory getInventory() {
		return inventory;
	}
	public GameState getPrivateGameState() {
		return privateGameState;
	}
	public String getProvider() {
		return provider;
	}
	public GameState getPublicGameState() {
		return publicGameState;
	}
	public String getUserID() {
		return userID;
	}
	public String getUsername() {
		return username;
	}
	public Wallet getWallet() {
		return wallet;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}
	public void setPrivateGameState(GameState privateGameState) {
		this.privateGameState = privateGameState;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public void setPublicGameState(GameState publicGameState) {
		this.publicGameState = publicGameState;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setWallet(Wallet wallet) {
		this.wallet = wallet;
	}
	
}
