/*
 * Stand-in for the Chartboost ad SDK's entry point. startWithAppId starts a session bound to that activity
 * (destroying it ends the session); after that, caching an ad makes it available at its location, showing it
 * displays it until the user closes it (userClosesAd, standing for the user's tap, or back), which uses the ad
 * up. The delegate hears what the network reports.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final String INTERSTITIAL = "interstitial";
    private static final String REWARDED_VIDEO = "rewardedVideo";
    private static final String MORE_APPS = "moreApps";

    /** What a rewarded video watched to the end grants (set per app on the network's side). */
    public static final int REWARD = 10;

    private static Activity session;
    private static ChartboostDelegate delegate = new ChartboostDelegate() {
    };
    private static final Set<String> cached = new HashSet<>();
    private static String shownType;
    private static String shownLocation;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "Session started for app " + appId);
        session = activity;
    }

    // The network keeps nothing per activity between these calls.
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        if (activity == session) {
            Log.d(TAG, "Session ended");
            session = null;
            cached.clear();
            shownType = null;
        }
    }

    /** Back closes a shown ad before its end; true when it did. */
    public static boolean onBackPressed() {
        if (shownType == null) {
            return false;
        }
        userClosesAd(false);
        return true;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    // No click is ever made here, so there is nothing to pause for confirmation.
    public static void setShouldPauseClickForConfirmation(boolean shouldPause) {
    }

    public static void cacheInterstitial(String location) {
        cache(INTERSTITIAL, location);
    }

    public static void cacheRewardedVideo(String location) {
        cache(REWARDED_VIDEO, location);
    }

    public static void cacheMoreApps(String location) {
        cache(MORE_APPS, location);
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(INTERSTITIAL + "/" + location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains(REWARDED_VIDEO + "/" + location);
    }

    public static boolean hasMoreApps(String location) {
        return cached.contains(MORE_APPS + "/" + location);
    }

    public static void showInterstitial(String location) {
        show(INTERSTITIAL, location);
    }

    public static void showRewardedVideo(String location) {
        show(REWARDED_VIDEO, location);
    }

    public static void showMoreApps(String location) {
        show(MORE_APPS, location);
    }

    /** The user closes the shown ad, having watched it to the end or not. */
    public static void userClosesAd(boolean watchedToEnd) {
        if (shownType == null) {
            throw new IllegalStateException("No ad is shown");
        }
        String type = shownType;
        String location = shownLocation;
        shownType = null;
        cached.remove(type + "/" + location);
        Log.d(TAG, "User closed " + type + " at " + location);
        switch (type) {
            case INTERSTITIAL:
                // Only didCloseInterstitial is called; the real SDK also calls
                // didDismissInterstitial.
                delegate.didCloseInterstitial(location);
                break;
            case REWARDED_VIDEO:
                if (watchedToEnd) {
                    delegate.didCompleteRewardedVideo(location, REWARD);
                }
                // The real SDK also calls didCloseRewardedVideo after this.
                delegate.didDismissRewardedVideo(location);
                break;
            case MORE_APPS:
                delegate.didDismissMoreApps(location);
                delegate.didCloseMoreApps(location);
                break;
        }
    }

    private static void cache(String type, String location) {
        if (session == null) {
            failToLoad(type, location, CBError.CBImpressionError.SESSION_NOT_STARTED);
        } else {
            // Cached at once with no network request; the real SDK loads in the background and
            // reports through didCacheInterstitial and the like.
            cached.add(type + "/" + location);
        }
    }

    private static void show(String type, String location) {
        if (!cached.contains(type + "/" + location)) {
            failToLoad(type, location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        shownType = type;
        shownLocation = location;
        Log.d(TAG, "Showing " + type + " at " + location);
        switch (type) {
            case INTERSTITIAL:
                delegate.didDisplayInterstitial(location);
                break;
            case REWARDED_VIDEO:
                delegate.didDisplayRewardedVideo(location);
                break;
            case MORE_APPS:
                delegate.didDisplayMoreApps(location);
                break;
        }
    }

    private static void failToLoad(String type, String location, CBError.CBImpressionError error) {
        switch (type) {
            case INTERSTITIAL:
                delegate.didFailToLoadInterstitial(location, error);
                break;
            case REWARDED_VIDEO:
                delegate.didFailToLoadRewardedVideo(location, error);
                break;
            case MORE_APPS:
                delegate.didFailToLoadMoreApps(location, error);
                break;
        }
    }
}
