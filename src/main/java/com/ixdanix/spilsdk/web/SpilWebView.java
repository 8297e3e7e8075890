package com.ixdanix.spilsdk.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdanix.spilsdk.models.reward.Reward;

import java.util.ArrayList;

/**
 * Shows a page full screen over the activity; the page talks back through the "SpilSDK"
 * JavaScript interface. Back closes it (the Dialog's own handling).
 */
public class SpilWebView {

	/**
	 * Unity may call this on its own thread, so the views are made on the UI thread.
	 */
	public static void show(final Context context, final String url) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A full-screen theme without a title, so the page covers the whole activity.
				Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
				WebView webView = new WebView(context);
				// The page's script needs JavaScript to call the interface.
				webView.getSettings().setJavaScriptEnabled(true);
				// The page calls the methods by this name; only methods marked
				// @JavascriptInterface can be called.
				webView.addJavascriptInterface(new JavaScriptInterface(context, dialog), "SpilSDK");
				webView.loadUrl(url);
				dialog.setContentView(webView);
				dialog.show();
			}
		});
	}

	/**
	 * The page calls these on a background thread, so the work is posted to the UI thread.
	 */
	public static class JavaScriptInterface {

		private final Context context;
		private final Dialog dialog;
		/**
		 * Bound to the main looper, so posted work runs on the UI thread whatever thread builds
		 * this.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());

		JavaScriptInterface(Context context, Dialog dialog) {
			this.context = context;
			this.dialog = dialog;
		}

		@JavascriptInterface
		public void collectDailyBonus(final String rewardsJson) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Gson fills Reward's private fields directly, as Reward has no setters.
					ArrayList<Reward> rewards = new Gson().fromJson(rewardsJson, new TypeToken<ArrayList<Reward>>(){}.getType());
					WebUtil.processRewardResponse(context, rewards);
					WebUtil.sendCollectDailyBonus(context);
				}
			});
		}

		@JavascriptInterface
		public void closeWebView() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}
}
