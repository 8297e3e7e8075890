/*
 * Static bridge from the ad utils to Unity. Every callback sends one UnitySendMessage to the
 * "SpilSDK" object. AdAvailable and AdNotAvailable pass the ad type, AdStart passes an empty
 * string, and AdFinished passes a JSON object with the network, type and reason.
 */
package com.ixdanix.spilsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the ad networks' results to Unity. relativeLayout is the overlay shown while an ad plays;
 * AdFinished takes it down.
 */
public class UnityAdCallbacks {
	/**
	 * Public and static, so another class assigns it. AdFinished reads it.
	 */
	public static RelativeLayout relativeLayout;

	public static void AdAvailable(String type) {
		UnityPlayer.UnitySendMessage("SpilSDK", "AdAvailable", type);
	}

	public static void AdNotAvailable(String type) {
		UnityPlayer.UnitySendMessage("SpilSDK", "AdNotAvailable", type);
	}

	public static void AdStart() {
		UnityPlayer.UnitySendMessage("SpilSDK", "AdStart", "");
	}

	public static void AdFinished(String network, String type, String reason) {
		JSONObject json = new JSONObject();
		try {
			json.put("network", network);
			json.put("type", type);
			json.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("SpilSDK", "AdFinished", json.toString());

		// Copied to a local variable so the posted task removes the overlay that was set when the
		// ad finished, even if the field changes later.
		final RelativeLayout overlay = relativeLayout;
		if (overlay != null) {
			// View changes must happen on the main thread, and this callback can come from
			// elsewhere, so the removal is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Skips an overlay that has already been detached.
					if (overlay.getParent() != null) {
						((ViewGroup) overlay.getParent()).removeView(overlay);
					}
				}
			});
		}
	}

	/**
	 * Only builds the spinner and centers it in its layout params. The caller must add it to a
	 * RelativeLayout for CENTER_IN_PARENT to take effect.
	 */
	public static View showSpinner(Context context) {
		ProgressBar spinner = new ProgressBar(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		spinner.setLayoutParams(params);
		return spinner;
	}
}
