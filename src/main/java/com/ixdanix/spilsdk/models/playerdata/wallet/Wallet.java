package com.ixdanix.spilsdk.models.playerdata.wallet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Currencies live in currenciesMap, keyed by id. The currencies list is only filled when a copy is
 * built for JSON.
 */
public class Wallet {
	
	private String logic;
	private int offset;
	
	private HashMap<Integer,PlayerCurrency> currenciesMap = new HashMap<Integer,PlayerCurrency>();
	private ArrayList<PlayerCurrency> currencies = new ArrayList<PlayerCurrency>();

	/**
	 * Returns a new Wallet whose list holds the same PlayerCurrency objects as this map, in
	 * HashMap order, and whose map is empty.
	 */
	public Wallet BuildForJSON(){
		Wallet wallet = new Wallet();
		for (PlayerCurrency currency : this.currenciesMap.values()) {
			wallet.currencies.add(currency);
		}
		wallet.setOffset(offset);
		wallet.setLogic(logic);
		return wallet;
	}
	
	/**
	 * Returns the array of the PlayerCurrencies of the player. 
	 * This array is only used for getting the JSON to the server.<br>
	 * !!! If you need the PlayerCurrencies of the player USE the getCurrenciesMap() function !!!
	 * @return The array of the PlayerCurrencies
	 */
	public ArrayList<PlayerCurrency> getCurrencies() {
		return currencies;
	}
	public HashMap<Integer,PlayerCurrency> getCurrenciesMap() {
		return currenciesMap;
	}
	public String getLogic() {
		return logic;
	}
	public int getOffset() {
		return offset;
	}
	public void setCurrencies(ArrayList<PlayerCurrency> currencies) {
		this.currencies = currencies;
	}
	public void setCurrenciesMap(HashMap<Integer, PlayerCurrency> currenciesMap) {
		this.currenciesMap = currenciesMap;
	}
	public void setLogic(String logic) {
		this.logic = logic;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	/**
	 * Update an existing Player Currency in the wallet, based on the ID.
	 * @param PlayerCurrencyToUpdate
	 */
	public void updateCurrency(PlayerCurrency PlayerCurrencyToUpdate){
		// The id must already be in the map, or this throws. Only delta and balance are copied,
		// and a zero balance keeps the entry, unlike Inventory.updateItem.
		this.currenciesMap.get(PlayerCurrencyToUpdate.getId()).setDelta(PlayerCurrencyToUpdate.getDelta());
		this.currenciesMap.get(PlayerCurrencyToUpdate.getId()).setCurrentBalance(PlayerCurrencyToUpdate.getCurrentBalance());
	}
	
	/**
	 * Update existing Player Currencies in the wallet, based on the ID.
	 * @param PlayerCurrenciesToUpdate
	 */
	public void updateCurrency(ArrayList<PlayerCurrency> PlayerCurrenciesToUpdate){
		// Entries are applied in list order. An unknown id throws partway, leaving the earlier
		// entries already updated.
		for(int i=0;i<PlayerCurrenciesToUpdate.size();i++){
			PlayerCurrency currency = PlayerCurrenciesToUpdate.get(i);
			this.currenciesMap.get(currency.getId()).setDelta(currency.getDelta());
			this.currenciesMap.get(currency.getId()).setCurrentBalance(currency.getCurrentBalance());
		}
	}
}
