/*
 * Contract for the basic calls a host exposes: packages and promotions, game config values,
 * notification registration, event tracking with custom string data, and access to the user id and
 * the log.
 */
package com.ixdanix.spilsdk.interfaces;

import java.util.HashMap;

public interface ISpilActivity {
	void requestPackages();
	String getPackage(String packageId);
	String getAllPackages();
	String getPromotion(String packageId);

	String getConfigValue(String key);
	String getConfigAll();

	void registerDevice(String deviceToken);
	void enableNotifications();
	void disableNotification();

	void trackEvent(String eventName, HashMap<String, String> custom);


	String getSpilUserId();
	String getLog();
	void clearLog();


}
