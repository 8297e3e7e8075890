/*
 * Stand-in for Google Mobile Ads' DFP interstitial: loading with an ad unit id set loads it (failing without
 * one), show displays the loaded ad once until the user closes it (userClosesAd, standing for the user's tap),
 * and the listener hears each step.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private static final String TAG = "DFP";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static PublisherInterstitialAd shown;

    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        // Reports a failed load, whereas Google Mobile Ads throws IllegalStateException when no ad
        // unit id is set.
        if (adUnitId == null || adUnitId.isEmpty()) {
            adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            return;
        }
        Log.d(TAG, "Loaded an interstitial for " + adUnitId);
        loaded = true;
        adListener.onAdLoaded();
    }

    public void show() {
        if (!loaded) {
            Log.d(TAG, "The interstitial has not loaded yet");
            return;
        }
        loaded = false;
        shown = this;
        adListener.onAdOpened();
    }

    /** The user closes the shown interstitial. */
    public static void userClosesAd() {
        if (shown == null) {
            throw new IllegalStateException("No interstitial is shown");
        }
        PublisherInterstitialAd ad = shown;
        shown = null;
        ad.adListener.onAdClosed();
    }
}
