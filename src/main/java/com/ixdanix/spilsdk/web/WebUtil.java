/*
 * Applies daily bonus rewards. CURRENCY and ITEM rewards are added to the wallet and inventory
 * with the DailyBonus reason, and EXTERNAL rewards are gathered and sent to the daily bonus
 * callbacks as JSON. Rewards of any other type are skipped.
 */
package com.ixdanix.spilsdk.web;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.models.reward.Reward;
import com.ixdanix.spilsdk.playerdata.PlayerDataUpdateReasons;

import java.util.ArrayList;

public class WebUtil {

	/**
	 * A null list does nothing, and rewards are handled in list order.
	 */
	public static void processRewardResponse(Context context, ArrayList<Reward> rewards) {
		ArrayList<Reward> rewardsExternal = null;
		if(rewards != null) {
			for(int i = 0; i < rewards.size(); i++) {
				if(rewards.get(i).getType().equals("CURRENCY")) {
					SpilSdk.getInstance(context).addCurrencyToWallet(rewards.get(i).getId(), rewards.get(i).getAmount(), PlayerDataUpdateReasons.DailyBonus);
				} else if(rewards.get(i).getType().equals("ITEM")) {
					SpilSdk.getInstance(context).addItemToInventory(rewards.get(i).getId(), rewards.get(i).getAmount(), PlayerDataUpdateReasons.DailyBonus);
				} else if(rewards.get(i).getType().equals("EXTERNAL")) {
					// The list is created only for the first EXTERNAL reward, so the callback
					// fires only when at least one exists.
					if(rewardsExternal == null) {
						rewardsExternal = new ArrayList<Reward>();
					}					
					rewardsExternal.add(rewards.get(i));
				}
			}
			if(rewardsExternal != null && !rewardsExternal.isEmpty()) {
				sendRewardsToExternal(context,rewardsExternal);
			}
		}
	}

	/**
	 * Tracks the collectDailyBonus event.
	 */
	public static void sendCollectDailyBonus(Context context) {
		Event event = new Event();
		event.setName("collectDailyBonus");
		SpilSdk.getInstance(context).trackEvent(event, null);
	}
	
	public static void sendRewardsToExternal(Context context, ArrayList<Reward> rewardsExternal) {
		Gson gson = new Gson();
		String json = gson.toJson(rewardsExternal);
		// All external rewards go out together as one JSON array in a single callback call.
		SpilSdk.getInstance(context).getDailyBonusCallbacks().dailyBonusReward(json);			
	}	
}
