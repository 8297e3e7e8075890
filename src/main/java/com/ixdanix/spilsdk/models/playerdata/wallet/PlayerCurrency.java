package com.ixdanix.spilsdk.models.playerdata.wallet;

/**
 * One currency of the player. delta is the change not yet sent to the server.
 */
public class PlayerCurrency {
	
	private int id;
	private String name;
	private int currentBalance;
	private int delta;
	
	/**
	 * currentBalance and delta start at zero; only id and name are set here.
	 */
	public PlayerCurrency(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	public int getCurrentBalance() {
		return currentBalance;
	}
	public int getDelta() {
		return delta;
	}
	public void setCurrentBalance(int currentBalance) {
		this.currentBalance = currentBalance;
	}
	/**
	 * Replaces the delta; callers add to getDelta themselves to build it up.
	 */
	public void setDelta(int delta) {
		this.delta = delta;
	}
}
