/*
 * Passes the daily bonus reward JSON to Unity's "SpilSDK" object unchanged.
 */
package com.ixdanix.spilsdk.web;

import com.unity3d.player.UnityPlayer;

public class DailyBonusCallbacks {

	public void dailyBonusReward(String json) {
		UnityPlayer.UnitySendMessage("SpilSDK", "DailyBonusReward", json);
	}
}
