/*
 * String labels for why player data changed. The class has only public constants, no methods and
 * no state.
 */
package com.ixdanix.spilsdk.playerdata;

public final class PlayerDataUpdateReasons {
	public final static String BonusFeatures = "Bonus Features";
	public final static String Cancel = "Cancel";
	public final static String ClientServerMismatch = "Client-Server Mismatch";
	public final static String Collection = "Collection";
	/**
	 * The text here is longer than the field name, so code that compares labels must use the
	 * value. Here that is "Daily Bonus From Client", not "DailyBonus".
	 */
	public final static String DailyBonus = "Daily Bonus From Client";
	public final static String EventReward = "Event Reward";
	public final static String Gift = "Gift";
	public final static String IAP = "IAP";
	public final static String ItemBought = "Item Bought";
	public final static String ItemPickedUp = "Item Picked Up";
	public final static String ItemSold = "Item Sold";
	public final static String ItemUpgrade = "Item Upgrade";
	public final static String LevelComplete = "Level Complete";
	public final static String LoginReward = "Login Reward";
	public final static String PlayerLevelUp = "Player Level Up";
	public final static String RewardAds = "Reward Ads";
	public final static String Rush = "Rush";
	public final static String ServerUpdate = "Server Update";
	public final static String Trade = "Trade";
}
