/*
 * Wraps the Chartboost SDK for three ad kinds, interstitial, rewarded video and more-apps, all at
 * the "Default" location, and reports each outcome to UnityAdCallbacks. startChartboost starts the
 * SDK on an Activity and pre-caches all three kinds. requestChartboostAd records the kind,
 * installs a delegate, checks availability and recaches, and shows an interstitial at once through
 * showChartboost. Static fields are shared across calls: adType is written by the request and read
 * by showChartboost, and receivedReward and reward are written by the delegate's rewarded-video
 * callbacks.
 */
package com.ixdanix.spilsdk.ads.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.UnityAdCallbacks;
import com.ixdanix.spilsdk.events.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostUtil {
	/**
	 * Set to true whenever a requested kind is available; nothing in this class sets it back to
	 * false.
	 */
	public static boolean isEnabled;
	private static String TAG = "SpilSDK-Chartboost";
	public static ViewGroup view;
	private static String adType;
	/**
	 * Reset to false by each request and set true once a rewarded video completes, so the later
	 * dismiss does not report a second finish.
	 */
	public static boolean receivedReward;
	/**
	 * Last granted reward as {"reward": amount-as-string}, e.g. a completed video with cReward 10
	 * gives {"reward":"10"}.
	 */
	private static JSONObject reward;



	/**
	 * The context must be an Activity, because it is cast for the SDK start; caching right after
	 * the start lets the first request find ads ready.
	 */
	public static void startChartboost(final Context context, String appId, String appSignature) {
		Log.d("SpilSDK", "Start Chartboost");
		System.out.println(context);
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Persists the id and signature in the package-named preferences for the next start.
		settings.edit().putString("chartboostAppId", appId).apply();
		settings.edit().putString("chartboostAppSignature", appSignature).apply();
		Chartboost.startWithAppId((Activity) context, appId, appSignature);
		Chartboost.onCreate((Activity) context);
		cacheChartboostItems();


	}

	/**
	 * parentalGate is passed on as the SDK's pause-for-confirmation flag, and each call replaces
	 * the previous delegate with a new one.
	 */
	public static void requestChartboostAd(final Context context, final String adType, boolean parentalGate) {
		receivedReward = false;
		ChartboostUtil.adType = adType;
		Chartboost.setShouldPauseClickForConfirmation(parentalGate);

		ChartboostDelegate boostDelegate = new ChartboostDelegate() {
			@Override
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
				Log.d(TAG, "Something went wrong with the request: "+error);
				UnityAdCallbacks.AdNotAvailable("interstitial");
			}

			@Override
			public void didCloseInterstitial(String location) {
				UnityAdCallbacks.AdFinished("Chartboost", "interstitial", "close");
				cacheInterstitial();
			}

			@Override
			public void didDisplayInterstitial(String location) {
				UnityAdCallbacks.AdStart();
			}

			@Override
			public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
				UnityAdCallbacks.AdNotAvailable("moreApps");
			}

			@Override
			public void didCloseMoreApps(String location) {
				cacheMoreApps();
			}

			@Override
			public void didDismissMoreApps(String location) {
				UnityAdCallbacks.AdFinished("Chartboost", "moreApps", "close");
				cacheMoreApps();
			}

			@Override
			public void didDisplayMoreApps(String location) {
				UnityAdCallbacks.AdStart();
			}

			@Override
			public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
				Log.d(TAG, "Something went wrong with the request: "+error);
				UnityAdCallbacks.AdNotAvailable("rewardVideo");
			}

			@Override
			public void didDismissRewardedVideo(String location) {
				// Completion has already reported "close" with the reward, so a dismiss only
				// reports "dismiss" when no reward was granted.
				if(!receivedReward){
					UnityAdCallbacks.AdFinished("Chartboost", "rewardVideo", "dismiss");
				}
				cacheRewardVideo();
			}

			@Override
			public void didCompleteRewardedVideo(String location, int cReward) {
				try {
					// The reward is stored before AdFinished fires, so a listener can read it
					// through getReward during that callback.
					reward = new JSONObject();
					reward.put("reward", String.valueOf(cReward));
					UnityAdCallbacks.AdFinished("Chartboost", "rewardVideo", "close");
					receivedReward = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void didDisplayRewardedVideo(String location) {
				UnityAdCallbacks.AdStart();
			}
		};
		Chartboost.setDelegate(boostDelegate);
		// Only an interstitial is shown here; rewardVideo and moreApps only report availability,
		// and any other string matches no case and gets no callback.
		switch (adType){
			case "interstitial":
				if(Chartboost.hasInterstitial("Default")){
					isEnabled = true;
					UnityAdCallbacks.AdAvailable(adType);
					showChartboost(context);
					// Recaching runs in both branches so that the next interstitial request has a
					// fresh ad loading.
					cacheInterstitial();
				}
				else {
					UnityAdCallbacks.AdNotAvailable(adType);
					cacheInterstitial();
				}
				break;

			case "rewardVideo":
				if(Chartboost.hasRewardedVideo("Default")){
					isEnabled = true;
					UnityAdCallbacks.AdAvailable(adType);
				}
				else {
					UnityAdCallbacks.AdNotAvailable(adType);
					cacheRewardVideo();
				}

				break;
			case "moreApps":
				if(Chartboost.hasMoreApps("Default")){
					isEnabled = true;
					UnityAdCallbacks.AdAvailable(adType);
				}
				else {
					UnityAdCallbacks.AdNotAvailable(adType);
					cacheMoreApps();
				}
				break;
		}


	}

	public static void cacheChartboostItems(){
		cacheInterstitial();
		cacheRewardVideo();
		cacheMoreApps();
	}

	public static void cacheInterstitial(){
		Log.d(TAG, "Caching Chartboost interstitial");
		Chartboost.cacheInterstitial("Default");
	}
	public static void cacheRewardVideo(){
		Log.d(TAG, "Caching Chartboost reward video");
		Chartboost.cacheRewardedVideo("Default");
	}
	public static void cacheMoreApps(){
		Log.d(TAG, "Caching Chartboost more apps");
		Chartboost.cacheMoreApps("Default");
	}

	/**
	 * adType must already be set by requestChartboostAd: a null string in the switch below throws
	 * NullPointerException, and an unknown one shows nothing. The context must be an Activity.
	 */
	public static void showChartboost(final Context context) {
		Log.d("SpilSDK", "Show Chartboost");


		UnityAdCallbacks.AdStart();


		Activity activity = (Activity) context;


		// Kept in the static field so the Runnable and later code can reach the root view the
		// overlay is added to.
		view = (ViewGroup) activity.getWindow().getDecorView().getRootView();
		UnityAdCallbacks.relativeLayout	= new RelativeLayout(context);
		UnityAdCallbacks.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.setMargins(0, 0, 0, 0);
		// View changes are posted to the UI thread, and the show call below does not wait for
		// them, so the spinner overlay may appear after the show request.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.addView(UnityAdCallbacks.relativeLayout);
				UnityAdCallbacks.relativeLayout.addView(UnityAdCallbacks.showSpinner(context));
			}
		});
		switch (adType){
			case "interstitial":
				Chartboost.showInterstitial("Default");

				break;

			case "rewardVideo":
				Chartboost.showRewardedVideo("Default");
				break;
			case "moreApps":
				Chartboost.showMoreApps("Default");
				break;
		}

	}


	private void sendEvent(Context context ,String eventName) {

		Event event = new Event();
		event.setName(eventName);
		event.addCustomData("provider", "Chartboost");


		SpilSdk.getInstance(context).trackEvent(event, null);

	}

	/**
	 * Returns null until a rewarded video completes or setReward is called.
	 */
	public static JSONObject getReward() {
		return reward;
	}

	public static void setReward(JSONObject reward) {
		ChartboostUtil.reward = reward;
	}
}
