package com.ixdanix.spilsdk.models.playerdata.gamestate;

/**
 * A game state of the player: its access ("public" or "private") and its data.
 */
public class GameState {
	
	private String access;
	private String data;
	
	/**
	 * Only access is set here; data stays null until setData is called.
	 */
	public GameState(String access) {
		this.access = access;
	}
	
	public String getAccess() {
		return access;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
