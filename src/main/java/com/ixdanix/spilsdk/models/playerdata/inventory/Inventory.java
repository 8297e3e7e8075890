package com.ixdanix.spilsdk.models.playerdata.inventory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Items live in itemsMap, keyed by id. The items list is only filled when a copy is built for
 * JSON.
 */
public class Inventory {
	
	private String logic;
	private int offset;
	
	private HashMap<Integer,PlayerItem> itemsMap = new HashMap<Integer,PlayerItem>();
	private ArrayList<PlayerItem> items = new ArrayList<PlayerItem>();
	
	/**
	 * Returns a new Inventory whose list holds the same PlayerItem objects as this map, in HashMap
	 * order, and whose map is empty. This instance is left unchanged.
	 */
	public Inventory BuildForJSON(){
		Inventory inventory = new Inventory();
		for (PlayerItem item : itemsMap.values()) {
			inventory.items.add(item);
		}
		inventory.setOffset(offset);
		inventory.setLogic(logic);
		return inventory;
	}
	
	/**
	 * Returns the array of the PlayerItems of the player. 
	 * This array is only used for getting the JSON to the server.<br>
	 * !!! If you need the PlayerItems of the player USE the getItemsMap() function !!!
	 * @return The array of the PlayerItems
	 */
	public ArrayList<PlayerItem> getItems() {
		return items;
	}
	public HashMap<Integer,PlayerItem> getItemsMap() {
		return itemsMap;
	}
	public String getLogic() {
		return logic;
	}
	public int getOffset() {
		return offset;
	}
	public void setItems(ArrayList<PlayerItem> items) {
		this.items = items;
	}
	public void setItemsMap(HashMap<Integer, PlayerItem> itemsMap) {
		this.itemsMap = itemsMap;
	}
	public void setLogic(String logic) {
		this.logic = logic;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	/**
	 * Update an existing PlayerItem in the inventory, based on the ID. 
	 * If amount in the PlayerItem is below one, it will remove the item from the inventory.
	 * @param PlayerItemToUpdate
	 */
	public void updateItem(PlayerItem PlayerItemToUpdate){
		// An amount of zero or less removes the item. Removing an id that is not present does
		// nothing.
		if(PlayerItemToUpdate.getAmount() < 1){
			this.itemsMap.remove(Integer.valueOf(PlayerItemToUpdate.getId()));
		} else {
			// The id must already be in the map, or get returns null and this throws.
			this.itemsMap.get(PlayerItemToUpdate.getId()).setAmount(PlayerItemToUpdate.getAmount());
		}
	}
}
