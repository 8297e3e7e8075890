package com.ixdanix.spilsdk.models.playerdata.inventory;

/**
 * One item of the player. delta is the change not yet sent to the server.
 */
public class PlayerItem {
	
	private int id;
	private String name;
	private int amount;
	private int delta;
	
	/**
	 * amount and delta start at zero; only id and name are set here.
	 */
	public PlayerItem(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	public int getAmount() {
		return amount;
	}
	public int getDelta() {
		return delta;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	/**
	 * Replaces the delta; callers add to getDelta themselves.
	 */
	public void setDelta(int delta) {
		this.delta = delta;
	}
}
