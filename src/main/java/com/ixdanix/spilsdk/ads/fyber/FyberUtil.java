/*
 * Starts Fyber with the app id, security token and extras. It keeps the most recently found
 * rewarded video in a static field and reports each step of finding and playing it to Unity
 * through UnityAdCallbacks.
 */
package com.ixdanix.spilsdk.ads.fyber;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.RewardedVideo;
import com.fyber.RewardedVideoRequester;
import com.ixdanix.spilsdk.ads.UnityAdCallbacks;

import java.util.Map;

/**
 * Fyber rewarded videos: a request finds one available, showFyberVideo plays it.
 */
public class FyberUtil {
	/**
	 * Set by onAdAvailable, and cleared on a not-available answer or when playback begins.
	 */
	private static RewardedVideo video;

	public static void startFyber(Context context, String appID, String securityToken, Map<String, String> extras) {
		Log.d("SpilSDK", "Start Fyber");
		// The context must be an Activity here, or the cast throws ClassCastException.
		Fyber.with(appID, (Activity) context).withSecurityToken(securityToken).withParameters(extras).start();
	}

	public static void requestFyberAd(Context context, final String adType) {
		// Only "rewardVideo" is served; any other type gets AdNotAvailable at once.
		if (!"rewardVideo".equals(adType)) {
			UnityAdCallbacks.AdNotAvailable(adType);
			return;
		}
		RewardedVideoRequester.create(new RewardedVideoRequester.Callback() {
			@Override
			public void onAdAvailable(RewardedVideo rewardedVideo) {
				video = rewardedVideo;
				UnityAdCallbacks.AdAvailable(adType);
			}

			@Override
			public void onAdNotAvailable() {
				// Drops any video found earlier, so a failed request does not leave an old one to
				// be played.
				video = null;
				UnityAdCallbacks.AdNotAvailable(adType);
			}
		}).request(context);
	}

	public static void showFyberVideo(Context context) {
		Log.d("SpilSDK", "Show Fyber");
		// A video plays once; a second show needs a new request.
		if (video == null) {
			UnityAdCallbacks.AdNotAvailable("rewardVideo");
			return;
		}
		RewardedVideo playing = video;
		// The field is cleared before show, not in the close callback, so a second call made while
		// a video is still playing already gets AdNotAvailable.
		video = null;
		playing.show(new RewardedVideo.Listener() {
			@Override
			public void onVideoStarted() {
				UnityAdCallbacks.AdStart();
			}

			@Override
			public void onVideoClosed(boolean watchedToEnd) {
				// A video watched to the end reports "close"; one closed early reports "dismiss".
				UnityAdCallbacks.AdFinished("Fyber", "rewardVideo", watchedToEnd ? "close" : "dismiss");
			}
		});
	}
}
