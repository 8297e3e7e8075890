package com.ixdanix.spilsdk.interfaces;

/**
 * Adds ad-provider setup and ad requests to the base activity calls.
 */
public interface ISpilActivityAdvanced extends ISpilActivity {

	void startDFP(String adUnitID);

	void startFyber(String appID, String securityToken);

	void playVideo();

	void playMoreApps();

	void requestAd(String adType, String provider, boolean pauseOnClick);

	void startChartboost(String appId, String appSignature);




}
