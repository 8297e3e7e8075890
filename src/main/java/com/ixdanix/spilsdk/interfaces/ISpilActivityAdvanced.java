/*
 * Extends the basic contract with ad-provider startup and ad requests, wallet and inventory
 * changes keyed by integer ids with a reason, public and private game state, splash and
 * daily-bonus requests, dangerous-permission requests, user identity with its provider, plugin
 * information and help-center screens. Implementations must provide every method of both
 * interfaces.
 */
package com.ixdanix.spilsdk.interfaces;

public interface ISpilActivityAdvanced extends ISpilActivity {

	void startDFP(String adUnitID);

	void startFyber(String appID, String securityToken);

	void playVideo();

	void playMoreApps();

	/**
	 * pauseOnClick carries the same kind of flag that ChartboostUtil.requestChartboostAd takes as
	 * parentalGate.
	 */
	void requestAd(String adType, String provider, boolean pauseOnClick);

	void startChartboost(String appId, String appSignature);

	void updatePlayerData();
	String getSpilGameData();
	String getWallet();
	String getInventory();
	void addCurrencyToWallet(int currencyId, int amount, String reason);
	void subtractCurrencyFromWallet(int currencyId, int amount, String reason);
	void addItemToInventory(int itemId, int amount, String reason);
	void subtractItemFromInventory(int itemId, int amount, String reason);
	void consumeBundle(int bundleId, String reason);

	void getOtherUsersGameState(String userIds, String provider);
	String getPublicGameState();
	String getPrivateGameState();
	void setPublicGameState(String publicGameState);
	void setPrivateGameState(String privateGameState);

	void requestSplashScreen();
	void requestDailyBonus();
	void requestDangerousPermission(String permission, String reason);

	void setUserId(String userId, String provider);
	String getUserId_2();
	String getUserProvider();
	void setPluginInformation(String pluginName, String pluginVersion);

	void showContactZendeskCenter();
	void showZendeskHelpCenter();
	void showZendeskWebViewHelpCenter();




}
