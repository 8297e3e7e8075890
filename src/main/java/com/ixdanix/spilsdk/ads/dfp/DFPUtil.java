/*
 * Keeps one interstitial and one request, both built by startDFP. requestDFPAd loads the ad with
 * that request, and the listener turns the load, failure, open and close callbacks into
 * AdAvailable, AdNotAvailable, AdStart and AdFinished messages to Unity.
 */
package com.ixdanix.spilsdk.ads.dfp;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixdanix.spilsdk.ads.UnityAdCallbacks;

import java.util.Map;

/**
 * DFP interstitials: a request loads one and shows it as soon as it has loaded.
 */
public class DFPUtil {
	private static String TAG = "SpilSDK-DFP";
	/**
	 * Static, and replaced on every call to startDFP.
	 */
	private static PublisherInterstitialAd interstitialAd;
	private static PublisherAdRequest adRequest;

	public static void startDFP(Context context, String adUnitID, Map<String, String> extras) {
		Log.d("SpilSDK", "Start DFP");
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		// Each extra becomes one custom-targeting key/value pair. Null extras give a plain
		// request.
		if (extras != null) {
			for (Map.Entry<String, String> extra : extras.entrySet()) {
				builder.addCustomTargeting(extra.getKey(), extra.getValue());
			}
		}
		adRequest = builder.build();

		interstitialAd = new PublisherInterstitialAd(context);
		interstitialAd.setAdUnitId(adUnitID);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				UnityAdCallbacks.AdAvailable("interstitial");
				// Shows right after reporting that the ad is available, so Unity never asks for
				// it; SpilSdk.playAd has no DFP branch.
				interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d(TAG, "Something went wrong with the request: " + errorCode);
				// A failure is always reported as type "interstitial".
				UnityAdCallbacks.AdNotAvailable("interstitial");
			}

			@Override
			public void onAdOpened() {
				UnityAdCallbacks.AdStart();
			}

			@Override
			public void onAdClosed() {
				UnityAdCallbacks.AdFinished("DFP", "interstitial", "close");
			}
		});
	}

	public static void requestDFPAd(Context context, String adType) {
		// If startDFP has not run, or the type is anything other than "interstitial" (for example
		// "rewardVideo"), AdNotAvailable is sent with the requested type.
		if (interstitialAd == null || !"interstitial".equals(adType)) {
			UnityAdCallbacks.AdNotAvailable(adType);
			return;
		}
		interstitialAd.loadAd(adRequest);
	}
}
