/*
 * Mutable value holder that bundles four Chartboost settings, the app id, the app signature, an ad
 * type and a parental-gate flag. The constructor sets all four together, and each setter changes
 * one of them. No value is checked or validated, so null strings are accepted.
 */
package com.ixdanix.spilsdk.events.response.providerObjects;

public class ChartboostObject {
	private String appId;
	private String appSignature;
	private String adType;
	private boolean parentalGate;

	public ChartboostObject(String appId, String appSignature, String adType, boolean parentalGate) {
		this.appId = appId;
		this.appSignature = appSignature;
		this.adType = adType;
		this.parentalGate = parentalGate;

	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSignature() {
		return appSignature;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public boolean isParentalGate() {
		return parentalGate;
	}

	public void setParentalGate(boolean parentalGate) {
		this.parentalGate = parentalGate;
	}
}
